/** Stand-in for Minecraft's Stats (not the real class): the statistic types the mod awards. */
package net.minecraft.stats;

import net.minecraft.world.item.Item;

/** Statistic types. */
public final class Stats {
    /** Times an item was used. */
    public static final StatType<Item> ITEM_USED = new StatType<>("used");

    private Stats() {
    }
}
