/** Stand-in for Minecraft's Stat (not the real class): one statistic, a kind and a value. */
package net.minecraft.stats;

/** A statistic such as "item used: stick". */
public record Stat<T>(StatType<T> type, T value) {
}
