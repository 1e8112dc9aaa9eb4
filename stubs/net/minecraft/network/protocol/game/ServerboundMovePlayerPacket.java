/** Stand-in for Minecraft's ServerboundMovePlayerPacket (not the real class): where the client moved its own player. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The client player's position and whether it stands on the ground. */
public abstract class ServerboundMovePlayerPacket implements Packet<ServerGamePacketListener> {
    protected final double x;
    protected final double y;
    protected final double z;
    protected final boolean onGround;

    protected ServerboundMovePlayerPacket(double x, double y, double z, boolean onGround) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.onGround = onGround;
    }

    /**
     * Minecraft's getX takes a fallback for packets that carry no position.
     */
    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public boolean isOnGround() {
        return onGround;
    }

    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handleMovePlayer(this);
    }

    /** A new position. */
    public static final class Pos extends ServerboundMovePlayerPacket {
        public Pos(double x, double y, double z, boolean onGround) {
            super(x, y, z, onGround);
        }
    }
}
