/** Stand-in for Minecraft's Packet (not the real class): a message for one kind of listener. */
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A packet; {@link #handle} applies it to its listener (the stand-in's packets do nothing there by default). */
public interface Packet<T extends PacketListener> {
    /** Applies this packet to the receiving side. */
    default void handle(T listener) {
    }
}
