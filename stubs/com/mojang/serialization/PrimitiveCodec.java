/** Stand-in for DataFixerUpper's PrimitiveCodec (not the real class): a codec for one primitive value read and written by the ops. */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/**
 * A codec for a single primitive: implement {@link #read} and {@link #write}.
 *
 * @param <A> the primitive type
 */
public interface PrimitiveCodec<A> extends Codec<A> {

    <T> DataResult<A> read(DynamicOps<T> ops, T input);

    <T> T write(DynamicOps<T> ops, A value);

    @Override
    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return read(ops, input).map(value -> Pair.of(value, ops.empty()));
    }

    @Override
    default <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        return ops.mergeToPrimitive(prefix, write(ops, input));
    }
}
