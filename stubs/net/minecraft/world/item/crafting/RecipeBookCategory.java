/** Stand-in for Minecraft's RecipeBookCategory (not the real class): a recipe-book tab, one instance per entry. */
package net.minecraft.world.item.crafting;

/** A recipe-book category; identity is the instance. */
public class RecipeBookCategory {
    public RecipeBookCategory() {
    }
}
