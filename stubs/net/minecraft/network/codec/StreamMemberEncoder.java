/** Stand-in for Minecraft's StreamMemberEncoder (not the real class): a value that writes itself to a buffer. */
package net.minecraft.network.codec;

/** Writes one value, value first (fits instance method references like {@code Payload::write}). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
