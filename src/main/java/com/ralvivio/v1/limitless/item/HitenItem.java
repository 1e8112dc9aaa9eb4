/*
 * Plain item that also defines a tool material, whose repair items come from the mod's
 * repairs_hiten item tag.
 */
package com.ralvivio.v1.limitless.item;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;

public class HitenItem extends Item {

    public static final TagKey<Item> REPAIRS = TagKey.create(Registries.ITEM, OukaMod.id("repairs_hiten"));
    /**
     * The arguments in order are the netherite-tier tag of blocks it can't drop, durability 0,
     * mining speed 4, no attack bonus, enchantment value 2 and the REPAIRS tag.
     */
    public static final ToolMaterial MATERIAL =
        new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 0, 4.0F, 0.0F, 2, REPAIRS);

    public HitenItem(Properties properties) { super(properties); }
}
