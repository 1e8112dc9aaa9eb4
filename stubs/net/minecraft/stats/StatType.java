/** Stand-in for Minecraft's StatType (not the real class): a kind of statistic, one stat per value. */
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

/** A statistic kind; {@link #get} gives the same stat for the same value. */
public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    public StatType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The stat of this kind for a value. */
    public synchronized Stat<T> get(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }
}
