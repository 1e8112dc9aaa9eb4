/*
 * Defines a data-driven quarry vein: a recipe record that names a dimension, a result template, a
 * relative weight and a min..max count. MAP_CODEC reads and checks it from recipe data, and
 * STREAM_CODEC carries the same five fields to clients. The recipe overrides report no match, an
 * empty result, no placement and no display. QuarryVeins.build gathers a dimension's veins by
 * type, and entry() turns each one into a QuarryYield row.
 */
package com.ralvivio.v1.industry.quarry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.common.registry.OukaRecipes;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/**
 * A quarry vein: one weighted entry in a dimension's quarry table. It is stored as a recipe, but never matches
 * anything and assembles nothing.
 */
public final class QuarryVeinRecipe implements Recipe<SingleRecipeInput> {
	/**
	 * Weight must be 1..10000 and min and max 1..64. The validate step then rejects max below min,
	 * so min 5 with max 3 fails to decode. These bounds keep decoded values inside what
	 * QuarryYield.Entry accepts.
	 */
	public static final MapCodec<QuarryVeinRecipe> MAP_CODEC = RecordCodecBuilder.<QuarryVeinRecipe>mapCodec(i -> i
			.group(
					ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(QuarryVeinRecipe::dimension),
					ItemStackTemplate.CODEC.fieldOf("result").forGetter(QuarryVeinRecipe::result),
					Codec.intRange(1, 10_000).fieldOf("weight").forGetter(QuarryVeinRecipe::weight),
					Codec.intRange(1, 64).fieldOf("min").forGetter(QuarryVeinRecipe::min),
					Codec.intRange(1, 64).fieldOf("max").forGetter(QuarryVeinRecipe::max))
			.apply(i, QuarryVeinRecipe::new))
			.validate(r -> r
					.max() >= r.min() ? DataResult.success(r) : DataResult
							.error(() -> "a quarry vein's max (" + r.max() + ") is under its min (" + r.min() + ")"));

	/**
	 * The field codecs and getters must follow the constructor's parameter order (dimension,
	 * result, weight, min, max), because composite passes the decoded values to the constructor
	 * positionally.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, QuarryVeinRecipe> STREAM_CODEC = StreamCodec.composite(
			ResourceKey.streamCodec(Registries.DIMENSION),
			QuarryVeinRecipe::dimension,
			ItemStackTemplate.STREAM_CODEC,
			QuarryVeinRecipe::result,
			ByteBufCodecs.VAR_INT,
			QuarryVeinRecipe::weight,
			ByteBufCodecs.VAR_INT,
			QuarryVeinRecipe::min,
			ByteBufCodecs.VAR_INT,
			QuarryVeinRecipe::max,
			QuarryVeinRecipe::new);

	public static final RecipeSerializer<QuarryVeinRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

	private final ResourceKey<Level> dimension;
	private final ItemStackTemplate result;
	private final int weight;
	private final int min;
	private final int max;

	public QuarryVeinRecipe(ResourceKey<Level> dimension, ItemStackTemplate result, int weight, int min, int max) {
		this.dimension = dimension;
		this.result = result;
		this.weight = weight;
		this.min = min;
		this.max = max;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public ItemStackTemplate result() {
		return result;
	}

	public int weight() {
		return weight;
	}

	public int min() {
		return min;
	}

	public int max() {
		return max;
	}

	/**
	 * Builds a fresh row on each call. The Entry constructor throws IllegalArgumentException for
	 * weight 0 or max under min, which only a directly constructed recipe could supply.
	 */
	public QuarryYield.Entry<ItemStackTemplate> entry() {
		return new QuarryYield.Entry<>(result, weight, min, max);
	}


	/**
	 * Always false, so the vein never crafts anything and is only read through QuarryVeins.
	 */
	@Override
	public boolean matches(SingleRecipeInput in, Level level) {
		return false;
	}

	@Override
	public ItemStack assemble(SingleRecipeInput in) {
		return ItemStack.EMPTY;
	}

	public boolean showNotification() {
		return false;
	}

	public String group() {
		return "";
	}

	public RecipeSerializer<QuarryVeinRecipe> getSerializer() {
		return OukaRecipes.QUARRY_VEIN_SERIALIZER;
	}

	/**
	 * QuarryVeins.build compares against this type before casting the holder's value to
	 * QuarryVeinRecipe, so a vein returning any other type would never reach a table.
	 */
	@Override
	public RecipeType<QuarryVeinRecipe> getType() {
		return OukaRecipes.QUARRY_VEIN;
	}

	public PlacementInfo placementInfo() {
		return PlacementInfo.NOT_PLACEABLE;
	}

	/**
	 * Kept out of the recipe book.
	 */
	public boolean isSpecial() {
		return true;
	}

	public List<RecipeDisplay> display() {
		return List.of();
	}

	public RecipeBookCategory recipeBookCategory() {
		return OukaRecipes.QUARRY_VEIN_CATEGORY;
	}
}
