/*
 * Plain item type with no behaviour beyond the base Item.
 */
package com.ralvivio.v1.limitless.item;

import net.minecraft.world.item.Item;

public class BlindfoldItem extends Item {
    public BlindfoldItem(Properties properties) { super(properties); }
}
