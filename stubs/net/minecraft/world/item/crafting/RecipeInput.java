/** Stand-in for Minecraft's RecipeInput (not the real class): the stacks a recipe is matched against. */
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/** Indexed stacks offered to a recipe. */
public interface RecipeInput {
    ItemStack getItem(int index);

    int size();

    /** Whether every stack is empty. */
    default boolean isEmpty() {
        for (int i = 0; i < size(); i++) {
            if (!getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
