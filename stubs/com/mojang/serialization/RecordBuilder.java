/** Stand-in for DataFixerUpper's RecordBuilder (not the real class): collects map fields, then builds a map value. */
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects key/value fields (or errors) and builds them into a map value of the format.
 *
 * @param <T> the format's value type
 */
public interface RecordBuilder<T> {

    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(T key, DataResult<T> value);

    default RecordBuilder<T> add(String key, T value) {
        return add(ops().createString(key), value);
    }

    default RecordBuilder<T> add(String key, DataResult<T> value) {
        return add(ops().createString(key), value);
    }

    default <E> RecordBuilder<T> add(String key, E element, Encoder<E> encoder) {
        return add(key, encoder.encodeStart(ops(), element));
    }

    /** Records an error that fails the build. */
    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    /** Merges the collected fields into the prefix map; any error makes the whole build an error. */
    DataResult<T> build(T prefix);

    default DataResult<T> build(DataResult<T> prefix) {
        return prefix.flatMap(this::build);
    }

    /**
     * The plain builder every ops uses by default.
     *
     * @param <T> the format's value type
     */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> values = new LinkedHashMap<>();
        private final List<String> errors = new ArrayList<>();

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public DynamicOps<T> ops() {
            return ops;
        }

        @Override
        public RecordBuilder<T> add(T key, T value) {
            values.put(key, value);
            return this;
        }

        @Override
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.result().ifPresent(v -> values.put(key, v));
            value.error().ifPresent(e -> errors.add(e.message()));
            return this;
        }

        @Override
        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            result.error().ifPresent(e -> errors.add(e.message()));
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            DataResult<T> built = ops.mergeToMap(prefix, values);
            if (errors.isEmpty()) {
                return built;
            }
            String message = String.join("; ", errors);
            return built.flatMap(v -> DataResult.<T>error(() -> message, v));
        }
    }
}
