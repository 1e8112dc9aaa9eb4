/** Stand-in for Minecraft's ServerGamePacketListener (not the real class): the server side of play packets. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** Receives play packets on the server. */
public interface ServerGamePacketListener extends PacketListener {
    void handlePlayerInput(ServerboundPlayerInputPacket packet);

    void handlePlayerCommand(ServerboundPlayerCommandPacket packet);

    void handleMovePlayer(ServerboundMovePlayerPacket packet);
}
