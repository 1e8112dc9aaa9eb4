/** Stand-in for Minecraft's ExtraCodecs (not the real class): holds the id mapper that type registries are built on. */
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;

/** Codec helpers; here only the late-bound id mapper. */
public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    /** Ids mapped to values, filled in while the game starts. */
    public static final class LateBoundIdMapper<I, V> {
        private final Map<I, V> values = new HashMap<>();

        /** Maps the id to the value; an id can be mapped once. */
        public synchronized LateBoundIdMapper<I, V> put(I id, V value) {
            if (values.putIfAbsent(id, value) != null) {
                throw new IllegalArgumentException("Duplicate id " + id);
            }
            return this;
        }

        /** The value under the id, or null. */
        public synchronized V getValue(I id) {
            return values.get(id);
        }
    }
}
