/** Stand-in for Minecraft's CraftingRecipe (not the real class): a recipe matched against a crafting grid. */
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

/** A grid recipe, with the leftovers it leaves in the grid. */
public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    /** What stays in each grid slot after crafting: nothing by default. */
    default List<ItemStack> getRemainingItems(CraftingInput input) {
        // Always empty in this stub; Minecraft keeps each item's crafting remainder, such as a
        // bucket.
        List<ItemStack> out = new ArrayList<>(input.size());
        for (int i = 0; i < input.size(); i++) {
            out.add(ItemStack.EMPTY);
        }
        return out;
    }
}
