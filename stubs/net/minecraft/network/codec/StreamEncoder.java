/** Stand-in for Minecraft's StreamEncoder (not the real class): writes a value to a buffer. */
package net.minecraft.network.codec;

/** Writes one value. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
