/** Stand-in for Minecraft's EnchantmentHelper (not the real class): reads enchantments off stacks. */
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

/** Enchantment queries on stacks. */
public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** The stack's level of the enchantment, 0 when absent. */
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantmentLevel(enchantment);
    }

    /** Whether any enchantment on the stack is in the tag. */
    public static boolean hasTag(ItemStack stack, TagKey<Enchantment> tag) {
        for (Holder<Enchantment> holder : stack.enchantmentLevels().keySet()) {
            if (holder.is(tag)) {
                return true;
            }
        }
        return false;
    }
}
