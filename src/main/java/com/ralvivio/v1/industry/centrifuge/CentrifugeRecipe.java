/*
 * Describes a centrifuge recipe that takes one ingredient and gives 1 to 8 outputs, each with its
 * own chance, and defines how recipes are read from data and sent over the network. The machine
 * checks an input with matches() and then calls roll() to get its results, instead of using
 * assemble(). Each output rolls on its own, so one batch can yield none, some or all of them.
 */
package com.ralvivio.v1.industry.centrifuge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.common.registry.OukaRecipes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/**
 * One ingredient in, a list of outputs out, each with its own chance.
 * Duplicate results are allowed and not folded.
 */
public final class CentrifugeRecipe implements Recipe<SingleRecipeInput> {

    /**
     * The chance is compared against a float in [0, 1). For example, 0.25 lands on about one roll
     * in four, 1.0 always lands and 0.0 never does.
     */
    public record Output(ItemStackTemplate result, float chance) {
        public static final Codec<Output> CODEC = RecordCodecBuilder.create(i -> i.group(
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(Output::result),
                Codec.floatRange(0f, 1f).fieldOf("chance")
                        .forGetter(Output::chance)).apply(i, Output::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, Output> STREAM_CODEC = StreamCodec.composite(
                ItemStackTemplate.STREAM_CODEC, Output::result,
                ByteBufCodecs.FLOAT, Output::chance, Output::new);
    }

    /**
     * Data files must give an "ingredient" and an "outputs" list of 1 to 8 entries. A chance
     * outside [0, 1] or a list of the wrong length fails to decode.
     */
    public static final MapCodec<CentrifugeRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(CentrifugeRecipe::input),
            Output.CODEC.listOf(1, 8).fieldOf("outputs")
                    .forGetter(CentrifugeRecipe::outputs)).apply(i, CentrifugeRecipe::new));

    /**
     * Sends the ingredient's contents and then the outputs list, in the same order as the
     * constructor's parameters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CentrifugeRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, CentrifugeRecipe::input,
            Output.STREAM_CODEC.apply(ByteBufCodecs.list()), CentrifugeRecipe::outputs,
            CentrifugeRecipe::new);

    public static final RecipeSerializer<CentrifugeRecipe> SERIALIZER =
            new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private final Ingredient input;
    private final List<Output> outputs;
    /**
     * Null until placementInfo() is first called, which builds it from the input and keeps it.
     */
    private PlacementInfo placementInfo;

    public CentrifugeRecipe(final Ingredient input, final List<Output> outputs) {
        this.input = input;
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // reach the recipe, and a null element throws.
        this.outputs = List.copyOf(outputs);
    }

    public Ingredient input() {
        return this.input;
    }

    public List<Output> outputs() {
        return this.outputs;
    }

    /** Roll every output once: each lands independently of the others. */
    public List<ItemStack> roll(final RandomSource random) {
        // With outputs at chances 1.0 and 0.5, the first always lands and the second lands about
        // half the time. Duplicates in the list are rolled separately.
        final List<ItemStack> out = new ArrayList<>();
        for (final Output output : this.outputs) {
            if (random.nextFloat() < output.chance()) {
                out.add(output.result().create());
            }
        }
        return out;
    }

    @Override
    public boolean matches(final SingleRecipeInput in, final Level level) {
        // Only the ingredient test decides the match. The level and the stack's count play no
        // part.
        return this.input.test(in.item());
    }

    // The machine does not assemble a single result; it rolls the outputs
    // with roll(), so there is nothing to return here.
    @Override
    public ItemStack assemble(final SingleRecipeInput in) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean showNotification() {
        return false;
    }

    @Override
    public String group() {
        return "";
    }

    @Override
    public RecipeSerializer<CentrifugeRecipe> getSerializer() {
        return OukaRecipes.CENTRIFUGING_SERIALIZER;
    }

    @Override
    public RecipeType<CentrifugeRecipe> getType() {
        return OukaRecipes.CENTRIFUGING;
    }

    @Override
    public PlacementInfo placementInfo() {
        if (this.placementInfo == null) {
            this.placementInfo = PlacementInfo.create(this.input);
        }
        return this.placementInfo;
    }

    @Override
    public List<RecipeDisplay> display() {
        return List.of();
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return OukaRecipes.CENTRIFUGING_CATEGORY;
    }
}
