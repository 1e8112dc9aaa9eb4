/** Stand-in for Minecraft's ClientGamePacketListener (not the real class): the client side of play packets. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** Receives play packets on the client. */
public interface ClientGamePacketListener extends PacketListener {
}
