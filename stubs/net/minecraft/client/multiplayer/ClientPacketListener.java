/** Stand-in for Minecraft's ClientPacketListener (not the real class): the client side of the connection: hands the packets the mod sends to the server player in this process. */
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.impl.networking.PlayChannel;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.server.level.ServerPlayer;

/** The client connection. */
public class ClientPacketListener {
    public ClientPacketListener() {
    }

    /** Delivers a packet to the server side: a container close closes the server player's open menu; others are handled there. */
    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        // Dropped when there is no server player in this process; Minecraft sends it over the
        // connection.
        ServerPlayer sp = PlayChannel.clientPlayer();
        if (sp == null) {
            return;
        }
        if (packet instanceof ServerboundContainerClosePacket close
                && sp.containerMenu != null && sp.containerMenu.containerId == close.getContainerId()) {
            sp.containerMenu.removed(sp);
            sp.containerMenu = sp.inventoryMenu;
        } else {
            ((Packet<ServerGamePacketListener>) packet).handle(sp.connection);
        }
    }
}
