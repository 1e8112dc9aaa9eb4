/** Stand-in for DataFixerUpper's Dynamic (not the real class): a value together with the ops of its format. */
package com.mojang.serialization;

import java.util.Objects;

/**
 * A value paired with the ops that understand it, so it can be kept and converted to another format later.
 *
 * @param <T> the format's value type
 */
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public Dynamic(DynamicOps<T> ops) {
        this(ops, ops.empty());
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    /** The same value rebuilt in another format. */
    public <R> Dynamic<R> convert(DynamicOps<R> outOps) {
        return new Dynamic<>(outOps, convert(ops, outOps, value));
    }

    /** Rebuilds a value from one format in another; the same ops returns the value itself. */
    @SuppressWarnings("unchecked")
    public static <S, T> T convert(DynamicOps<S> inOps, DynamicOps<T> outOps, S input) {
        if (Objects.equals(inOps, outOps)) {
            return (T) input;
        }
        return inOps.convertTo(outOps, input);
    }

    public <A> DataResult<A> read(Decoder<A> decoder) {
        return decoder.parse(ops, value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Dynamic<?> d && Objects.equals(d.ops, ops) && Objects.equals(d.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ops, value);
    }

    @Override
    public String toString() {
        return "Dynamic[" + value + "]";
    }
}
