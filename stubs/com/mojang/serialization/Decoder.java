/** Stand-in for DataFixerUpper's Decoder (not the real class): reads a value from a format. */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/**
 * Reads an {@code A} from a value of any format.
 *
 * @param <A> the decoded type
 */
public interface Decoder<A> {

    /** Reads the value; the pair's second part is what is left of the input. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** Reads the value and drops the remainder. */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<A> parse(Dynamic<T> input) {
        return parse(input.getOps(), input.getValue());
    }

    default <T> DataResult<Pair<A, T>> decode(Dynamic<T> input) {
        return decode(input.getOps(), input.getValue());
    }
}
