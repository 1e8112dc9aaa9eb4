/** Stand-in for Minecraft's RecipeType (not the real class): a recipe kind, registered in RECIPE_TYPE. */
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The kind of a recipe; recipes are looked up by it. */
public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<BlastingRecipe> BLASTING = register("blasting");

    /** Registers a type under minecraft:name, printing as that id. */
    static <T extends Recipe<?>> RecipeType<T> register(String name) {
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, Identifier.withDefaultNamespace(name), new RecipeType<T>() {
            @Override
            public String toString() {
                return name;
            }
        });
    }
}
