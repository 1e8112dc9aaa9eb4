/** Stand-in for Minecraft's ServerboundPlayerInputPacket (not the real class): the movement keys the client holds. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Input;

/** The client's held keys, sent when they change. */
public record ServerboundPlayerInputPacket(Input input) implements Packet<ServerGamePacketListener> {
    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handlePlayerInput(this);
    }
}
