package com.ralvivio.v1.industry.heavy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

import org.jspecify.annotations.Nullable;

/**
 * The server-side view of the process recipes: each machine's recipes from the recipe manager, sorted by
 * ID into an unmodifiable list, cached per machine until the recipe manager changes.
 */
public final class ProcessRecipes {

    /** The manager the cached tables were built for; a different manager clears the cache. */
    private static @Nullable RecipeManager builtFor;

    private static final Map<String, List<RecipeHolder<ProcessRecipe>>> TABLES = new HashMap<>();

    private ProcessRecipes() {}

    /** The rows whose machine is {@code machineId}, in ID order. */
    public static synchronized List<RecipeHolder<ProcessRecipe>> forMachine(ServerLevel level, String machineId) {
        RecipeManager recipes = level.getServer().getRecipeManager();
        // Compared by identity: a reload installs a new manager, and all cached tables are dropped
        // before any are read.
        if (recipes != builtFor) {
            TABLES.clear();
            builtFor = recipes;
        }
        List<RecipeHolder<ProcessRecipe>> table = TABLES.get(machineId);
        if (table == null) {
            table = build(recipes, machineId);
            // A machine with no recipes caches an empty list, so it is not rebuilt on every call.
            TABLES.put(machineId, table);
        }
        return table;
    }

    /** Whether {@code stack} is an input of any of the machine's recipes. */
    public static synchronized boolean accepts(ServerLevel level, String machineId, ItemStack stack) {
        // Empty stacks are refused up front so that an ingredient test never gets the chance to
        // match air.
        if (stack.isEmpty()) {
            return false;
        }
        // forMachine is synchronized on the same class lock, so nested entry from here is
        // reentrant.
        List<RecipeHolder<ProcessRecipe>> table = forMachine(level, machineId);
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i).value().uses(stack)) {
                return true;
            }
        }
        return false;
    }

    /** Whether {@code stack} is the fuel of any of the machine's recipes. */
    public static synchronized boolean acceptsFuel(ServerLevel level, String machineId, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        List<RecipeHolder<ProcessRecipe>> table = forMachine(level, machineId);
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i).value().usesFuel(stack)) {
                return true;
            }
        }
        return false;
    }

    private static List<RecipeHolder<ProcessRecipe>> build(RecipeManager recipes, String machineId) {
        List<RecipeHolder<ProcessRecipe>> rows = new ArrayList<>();
        for (RecipeHolder<?> holder : recipes.getRecipes()) {
            // Holders are filtered by the recipe's class and machine rather than by recipe type.
            if (holder.value() instanceof ProcessRecipe recipe && recipe.machine().equals(machineId)) {
                @SuppressWarnings("unchecked")
                RecipeHolder<ProcessRecipe> process = (RecipeHolder<ProcessRecipe>) holder;
                rows.add(process);
            }
        }
        // Sorting by the ID string gives a stable order whatever order the manager iterates in, so
        // index-based lookups over the table agree across reloads.
        rows.sort(Comparator.comparing(row -> row.id().identifier().toString()));
        // The copy is unmodifiable, so callers cannot alter the cached table.
        return List.copyOf(rows);
    }

    /** Drops the cache: the next read rebuilds. */
    public static synchronized void forget() {
        builtFor = null;
        TABLES.clear();
    }
}
