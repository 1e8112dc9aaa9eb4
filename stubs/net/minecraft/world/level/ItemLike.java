/** Stand-in for Minecraft's ItemLike (not the real class): anything that stands for an item. */
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/**
 * Something that has an item form (items and blocks).
 */
public interface ItemLike {
    Item asItem();
}
