/** Stand-in for Minecraft's PacketListener (not the real class): the side that receives packets. */
package net.minecraft.network;

/** Something packets are handed to. */
public interface PacketListener {
}
