/** Stand-in for Minecraft's Enchantment (not the real class): a data-driven enchantment's name and max level. */
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/** An enchantment: its description and highest level. */
public record Enchantment(Component description, int maxLevel) {
    /** Whether the enchantment may go on the stack (any non-empty stack in the stand-in). */
    public boolean canEnchant(net.minecraft.world.item.ItemStack stack) {
        // Minecraft instead tests the item against the enchantment's supported items.
        return !stack.isEmpty();
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
