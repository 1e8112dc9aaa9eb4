/** Stand-in for Minecraft's SingleRecipeInput (not the real class): one stack as recipe input. */
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/** A single stack offered to a recipe. */
public record SingleRecipeInput(ItemStack item) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        if (index != 0) {
            throw new IllegalArgumentException("No item for index " + index);
        }
        return item;
    }

    @Override
    public int size() {
        return 1;
    }
}
