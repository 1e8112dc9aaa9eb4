/** Stand-in for Minecraft's ServerboundPlayerCommandPacket (not the real class): a player's state change (sprinting). */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** An action of the player's entity. */
public final class ServerboundPlayerCommandPacket implements Packet<ServerGamePacketListener> {
    private final int id;
    private final Action action;

    public ServerboundPlayerCommandPacket(Entity entity, Action action) {
        this.id = entity.getId();
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handlePlayerCommand(this);
    }

    /** What the player started or stopped. */
    public enum Action {
        /**
         * Minecraft's Action has more values than these two.
         */
        START_SPRINTING,
        STOP_SPRINTING
    }
}
