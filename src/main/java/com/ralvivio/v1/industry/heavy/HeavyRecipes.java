package com.ralvivio.v1.industry.heavy;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Registers the recipe machinery of the process family: one recipe type, its
 * serializer, and its recipe-book category.
 *
 * <p>Call {@link #init()} from the mod initializer.
 */
public final class HeavyRecipes {
    /** The recipe type of {@link ProcessRecipe}. */
    public static final RecipeType<ProcessRecipe> PROCESS = registerType("process");

    /**
     * Registered under the same id as the recipe type, so both resolve to one identifier.
     */
    public static final RecipeSerializer<ProcessRecipe> PROCESS_SERIALIZER =
            Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, OukaMod.id("process"), ProcessRecipe.SERIALIZER);

    /** Where process recipes file in the recipe book. */
    public static final RecipeBookCategory PROCESS_CATEGORY =
            Registry.register(BuiltInRegistries.RECIPE_BOOK_CATEGORY, OukaMod.id("process"), new RecipeBookCategory());

    /**
     * Holds only static registrations and is never instantiated.
     */
    private HeavyRecipes() {
    }

    private static <T extends Recipe<?>> RecipeType<T> registerType(final String path) {
        final Identifier id = OukaMod.id(path);
        // Registration happens during class initialisation, so init() must run before any of these
        // fields is used elsewhere.
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, id, new RecipeType<T>() {
            @Override
            public String toString() {
                // Reports the registry id, so logs show a readable name instead of an anonymous
                // class.
                return id.toString();
            }
        });
    }

    /**
     * Does nothing itself; calling it loads the class, which runs the
     * registrations above.
     */
    public static void init() {
    }
}
