/** Stand-in for Minecraft's ToolMaterial (not the real class): a tool tier's blocks, durability, speed and repair tag. */
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** A tool material: what it cannot mine, durability, speed, attack bonus, enchantability and repair items. */
public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, int durability, float speed, float attackDamageBonus,
        int enchantmentValue, TagKey<Item> repairItems) {
}
