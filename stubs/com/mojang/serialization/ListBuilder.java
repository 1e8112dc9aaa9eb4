/** Stand-in for DataFixerUpper's ListBuilder (not the real class): collects elements, then builds a list value. */
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects list elements (or errors) and builds them into a list value of the format.
 *
 * @param <T> the format's value type
 */
public interface ListBuilder<T> {

    DynamicOps<T> ops();

    ListBuilder<T> add(T value);

    ListBuilder<T> add(DataResult<T> value);

    default <E> ListBuilder<T> add(E element, Encoder<E> encoder) {
        return add(encoder.encodeStart(ops(), element));
    }

    /** Appends the collected elements to the prefix list; any element error makes the whole build an error. */
    DataResult<T> build(T prefix);

    default DataResult<T> build(DataResult<T> prefix) {
        return prefix.flatMap(this::build);
    }

    /**
     * The plain builder every ops uses by default.
     *
     * @param <T> the format's value type
     */
    final class Builder<T> implements ListBuilder<T> {
        private final DynamicOps<T> ops;
        private final List<T> values = new ArrayList<>();
        private final List<String> errors = new ArrayList<>();

        public Builder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public DynamicOps<T> ops() {
            return ops;
        }

        @Override
        public ListBuilder<T> add(T value) {
            values.add(value);
            return this;
        }

        @Override
        public ListBuilder<T> add(DataResult<T> value) {
            value.result().ifPresent(values::add);
            value.error().ifPresent(e -> errors.add(e.message()));
            return this;
        }

        /**
         * DataFixerUpper's builder starts empty again after build. This one keeps its elements and
         * errors, so a second build repeats them.
         */
        @Override
        public DataResult<T> build(T prefix) {
            DataResult<T> built = ops.mergeToList(prefix, List.copyOf(values));
            if (errors.isEmpty()) {
                return built;
            }
            String message = String.join("; ", errors);
            return built.flatMap(v -> DataResult.<T>error(() -> message, v));
        }
    }
}
