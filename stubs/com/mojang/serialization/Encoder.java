/** Stand-in for DataFixerUpper's Encoder (not the real class): writes a value into a format. */
package com.mojang.serialization;

/**
 * Writes an {@code A} as a value of any format.
 *
 * @param <A> the encoded type
 */
public interface Encoder<A> {

    /** Writes the value merged into the prefix (the format's empty value for a fresh one). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }
}
