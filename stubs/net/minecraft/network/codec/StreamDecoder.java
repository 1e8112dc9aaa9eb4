/** Stand-in for Minecraft's StreamDecoder (not the real class): reads a value from a buffer. */
package net.minecraft.network.codec;

/** Reads one value. */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
