/** Stand-in for DataFixerUpper's MapLike (not the real class): a read-only view of a map in some DynamicOps format. */
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Read access to a map value: lookup by key and the stream of entries.
 *
 * @param <T> the format's value type
 */
public interface MapLike<T> {

    /** The value under this key, or null when absent. */
    T get(T key);

    /** The value under this string key, or null when absent. */
    T get(String key);

    Stream<Pair<T, T>> entries();

    /** A view over a plain map whose keys are format values; string lookups go through the ops. */
    static <T> MapLike<T> forMap(Map<T, T> map, DynamicOps<T> ops) {
        return new MapLike<>() {
            @Override
            public T get(T key) {
                return map.get(key);
            }

            @Override
            public T get(String key) {
                return map.get(ops.createString(key));
            }

            @Override
            public Stream<Pair<T, T>> entries() {
                return map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
            }

            @Override
            public String toString() {
                return "MapLike[" + map + "]";
            }
        };
    }
}
