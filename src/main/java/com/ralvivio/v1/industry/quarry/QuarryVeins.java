package com.ralvivio.v1.industry.quarry;

import com.ralvivio.v1.common.registry.OukaRecipes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

/**
 * One table per dimension, built from that dimension's {@link QuarryVeinRecipe}s and rebuilt whenever the server's
 * recipe manager instance changes.
 */
public final class QuarryVeins {
	/**
	 * The recipe manager the tables were built from.
	 */
	private static RecipeManager builtFor;
	/**
	 * The tables are keyed by dimension and filled lazily by table(). They are emptied whenever
	 * the recipe manager instance changes or forget() runs.
	 */
	private static final Map<ResourceKey<Level>, QuarryYield<ItemStackTemplate>> TABLES = new HashMap<>();

	private QuarryVeins() {}

	/**
	 * The table for the level's dimension.
	 */
	public static synchronized QuarryYield<ItemStackTemplate> table(ServerLevel level) {
		RecipeManager recipes = level.getServer().getRecipeManager();

		// The manager is compared by identity. A reload that creates a new manager drops every
		// cached table, and the tables are then rebuilt from the new recipes.
		if (recipes != builtFor) {
			TABLES.clear();
			builtFor = recipes;
		}

		// A dimension with no veins still gets a cached empty table, and its pick() returns null.
		return TABLES.computeIfAbsent(level.dimension(), dimension -> build(recipes, dimension));
	}

	/**
	 * Entries are sorted by recipe id, so the table's order does not depend on the order the manager lists them in.
	 */
	static QuarryYield<ItemStackTemplate> build(RecipeManager recipes, ResourceKey<Level> dimension) {
		List<RecipeHolder<?>> rows = new ArrayList<>();

		for (RecipeHolder<?> holder : recipes.getRecipes()) {
			// The type is checked before the cast, so only quarry veins are cast to
			// QuarryVeinRecipe.
			if (holder.value().getType() == OukaRecipes.QUARRY_VEIN
					&& ((QuarryVeinRecipe) holder.value()).dimension().equals(dimension)) {
				rows.add(holder);
			}
		}

		// Sorting by the id string fixes the row order. With a fixed order, the same position and
		// cycle pick the same vein whatever order the manager lists recipes in.
		rows.sort(Comparator.comparing(row -> row.id().identifier().toString()));

		List<QuarryYield.Entry<ItemStackTemplate>> entries = new ArrayList<>();

		for (RecipeHolder<?> holder : rows) {
			entries.add(((QuarryVeinRecipe) holder.value()).entry());
		}

		return new QuarryYield<>(entries);
	}

	/**
	 * Drop the built tables. The next lookup builds them again.
	 */
	public static synchronized void forget() {
		// Clearing builtFor as well makes the next lookup treat even the same manager as new.
		builtFor = null;
		TABLES.clear();
	}

	/**
	 * Whether the recipe is a quarry vein.
	 */
	static boolean isVein(Recipe<?> recipe) {
		return recipe instanceof QuarryVeinRecipe;
	}
}
