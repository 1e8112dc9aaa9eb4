/** Stand-in for Minecraft's DataComponentMap (not the real class): an immutable map of component types to values. */
package net.minecraft.core.component;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Components by type. */
public interface DataComponentMap extends DataComponentGetter {
    /** No components. */
    DataComponentMap EMPTY = new Simple(Map.of());

    /** The types present. */
    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    default int size() {
        return keySet().size();
    }

    default boolean isEmpty() {
        return size() == 0;
    }

    static Builder builder() {
        return new Builder();
    }

    /** The plain map implementation. */
    final class Simple implements DataComponentMap {
        private final Map<DataComponentType<?>, Object> values;

        Simple(Map<DataComponentType<?>, Object> values) {
            this.values = values;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(DataComponentType<? extends T> type) {
            return (T) values.get(type);
        }

        @Override
        public Set<DataComponentType<?>> keySet() {
            return Collections.unmodifiableSet(values.keySet());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Simple s && values.equals(s.values);
        }

        @Override
        public int hashCode() {
            return values.hashCode();
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }

    /** Builds a component map; setting null removes the type. */
    final class Builder {
        private final Map<DataComponentType<?>, Object> values = new IdentityHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value == null) {
                values.remove(type);
            } else {
                values.put(type, value);
            }
            return this;
        }

        /** Copies every component of another map in. */
        public Builder addAll(DataComponentMap other) {
            for (DataComponentType<?> type : other.keySet()) {
                values.put(type, other.get(type));
            }
            return this;
        }

        public DataComponentMap build() {
            return values.isEmpty() ? EMPTY : new Simple(new LinkedHashMap<>(values));
        }
    }
}
