/** Stand-in for Minecraft's RecipeDisplay (not the real class): how a recipe shows in the recipe book. */
package net.minecraft.world.item.crafting.display;

/** A recipe-book display of a recipe. */
public interface RecipeDisplay {
}
