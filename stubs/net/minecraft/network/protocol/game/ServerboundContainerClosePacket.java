/** Stand-in for Minecraft's ServerboundContainerClosePacket (not the real class): the client closed a menu. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The id of the closed container menu. */
public final class ServerboundContainerClosePacket implements Packet<ServerGamePacketListener> {
    private final int containerId;

    public ServerboundContainerClosePacket(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }
}
