/** Stand-in for Minecraft's ByIdMap (not the real class): builds id-to-value lookups for enums and the like. */
package net.minecraft.util;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/** Lookups from numeric id to value. */
public final class ByIdMap {
    private ByIdMap() {
    }

    /** A lookup over values whose ids run 0..n-1; out-of-range ids follow the strategy. */
    public static <T> IntFunction<T> continuous(ToIntFunction<T> idOf, T[] values, OutOfBoundsStrategy strategy) {
        // Unlike Minecraft, gaps (left by a repeated id) are not rejected, and they read as null.
        Object[] byId = new Object[values.length];
        for (T v : values) {
            int id = idOf.applyAsInt(v);
            if (id < 0 || id >= values.length) {
                throw new IllegalArgumentException("Values are not continuous, found index " + id + " for " + v);
            }
            byId[id] = v;
        }
        return id -> {
            @SuppressWarnings("unchecked")
            T[] table = (T[]) byId;
            if (id >= 0 && id < table.length) {
                return table[id];
            }
            return switch (strategy) {
                case ZERO -> table[0];
                case WRAP -> table[Math.floorMod(id, table.length)];
                case CLAMP -> table[id < 0 ? 0 : table.length - 1];
            };
        };
    }

    /** What an id outside the range maps to. */
    public enum OutOfBoundsStrategy {
        ZERO,
        WRAP,
        CLAMP
    }
}
