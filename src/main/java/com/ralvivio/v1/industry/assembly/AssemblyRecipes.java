package com.ralvivio.v1.industry.assembly;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jspecify.annotations.Nullable;

/**
 * The assembly line's cached view of its recipe type: id-sorted, looked up by id, and rebuilt after
 * each data-pack reload.
 */
public final class AssemblyRecipes {
    private static List<RecipeHolder<AssemblyRecipe>> sorted = List.of();
    private static Map<String, RecipeHolder<AssemblyRecipe>> byId = Map.of();
    private static boolean built;
    private static int generation;

    private AssemblyRecipes() {
    }

    public static void init() {
        // Any data-pack reload, successful or not, marks the cache stale and bumps generation.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> invalidate());
        // Stopping the server clears the cache without bumping generation.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            built = false;
            sorted = List.of();
            byId = Map.of();
        });
    }

    /** A counter that advances on every invalidation — see {@link AssemblyNgRecipes#generation}. */
    public static int generation() {
        return generation;
    }

    /** Marks the cache stale; the next query rebuilds it. */
    public static void invalidate() {
        built = false;
        generation++;
    }

    /** The recipe's id as a string. */
    public static String id(RecipeHolder<?> holder) {
        return holder.id().identifier().toString();
    }

    /** The recipes this line runs, id-sorted. */
    public static List<RecipeHolder<AssemblyRecipe>> sorted(ServerLevel level) {
        ensure(level);
        return sorted;
    }

    /** Whether any recipe takes this item. */
    public static boolean usesAny(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (RecipeHolder<AssemblyRecipe> holder : sorted(level)) {
            if (holder.value().uses(stack)) return true;
        }
        return false;
    }

    /** The recipe with this id, or null when unknown. */
    public static @Nullable RecipeHolder<AssemblyRecipe> byId(ServerLevel level, String id) {
        ensure(level);
        return byId.get(id);
    }

    private static void ensure(ServerLevel level) {
        if (built) return;
        List<RecipeHolder<AssemblyRecipe>> list = new ArrayList<>();
        for (RecipeHolder<?> holder : level.recipeAccess().getRecipes()) {
            // Overly long ids are left out.
            if (holder.value() instanceof AssemblyRecipe
                    && id(holder).length() <= AssemblySelection.MAX_ID_LENGTH) {
                // The cast holds because value() was just checked to be an AssemblyRecipe.
                @SuppressWarnings("unchecked")
                RecipeHolder<AssemblyRecipe> assembly = (RecipeHolder<AssemblyRecipe>) holder;
                list.add(assembly);
            }
        }
        // Sorting by id gives a stable order across rebuilds with the same recipes.
        list.sort(Comparator.comparing(AssemblyRecipes::id));
        Map<String, RecipeHolder<AssemblyRecipe>> table = new HashMap<>();
        for (RecipeHolder<AssemblyRecipe> holder : list) {
            table.put(id(holder), holder);
        }
        // Immutable copies are published first, then built is set.
        sorted = List.copyOf(list);
        byId = Map.copyOf(table);
        built = true;
    }
}
