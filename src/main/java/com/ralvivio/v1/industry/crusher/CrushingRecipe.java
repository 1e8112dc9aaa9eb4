/*
 * Defines the crusher's recipe as a SingleItemRecipe that turns one ingredient into one result
 * stack. Both codecs are built from the constructor, so recipe data and network sync carry the
 * same three fields. The recipe type, serializer and recipe book category are all taken from
 * OukaRecipes. The recipe is given no group and no recipe displays.
 */
package com.ralvivio.v1.industry.crusher;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaRecipes;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

/**
 * One crush: a single input, a single output.
 */
public final class CrushingRecipe extends SingleItemRecipe {

  /**
   * simpleMapCodec and simpleStreamCodec read the common info, ingredient and result, then rebuild
   * the recipe through the constructor below. Any change to the constructor's parameters must
   * still match that shape.
   */
  public static final MapCodec<CrushingRecipe> MAP_CODEC = simpleMapCodec(CrushingRecipe::new);
  public static final StreamCodec<RegistryFriendlyByteBuf, CrushingRecipe> STREAM_CODEC = simpleStreamCodec(
          CrushingRecipe::new);
  /**
   * Pairs the map codec used for recipe data with the stream codec used for sending recipes to
   * clients.
   */
  public static final RecipeSerializer<CrushingRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

  public CrushingRecipe(Recipe.CommonInfo commonInfo, Ingredient input, ItemStackTemplate result) {
    super(commonInfo, input, result);
  }

  @Override
  public RecipeType<CrushingRecipe> getType() {
    return OukaRecipes.CRUSHING;
  }

  @Override
  public RecipeSerializer<CrushingRecipe> getSerializer() {
    return OukaRecipes.CRUSHING_SERIALIZER;
  }

  @Override
  public String group() {
    return "";
  }

  @Override
  public List<RecipeDisplay> display() {
    // Gives the recipe book no displays for this recipe.
    return List.of();
  }

  @Override
  public RecipeBookCategory recipeBookCategory() {
    return OukaRecipes.CRUSHING_CATEGORY;
  }
}
