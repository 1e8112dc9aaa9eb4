/*
 * Defines the recipe type for the next-generation assembly line. A recipe is one to MAX_INPUTS
 * parts, each an ingredient with a count, plus one result template. Codecs read and write this
 * recipe for data packs and for the network. A recipe matches when the greedy plan can give every
 * part its count from items summed across the slots, with earlier parts taking first. The plan
 * runs on buffers the caller supplies, so a caller can reuse them across checks, while matches
 * allocates fresh ones on each call.
 */
package com.ralvivio.v1.industry.assembly;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.common.registry.OukaRecipes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/**
 * Next-generation assembly line recipe. Its type and serializer are registered in {@link OukaRecipes}.
 */
public final class AssemblyNgRecipe implements Recipe<AssemblyNgRecipe.Input> {
    /**
     * One input line.
     *
     * @param ingredient matches any member of its tag, so tags work
     * @param count      how many matching items one queue repeat takes
     */
    public record Part(Ingredient ingredient, int count) {
        /**
         * In data, each count must lie from 1 to MAX_PER_INPUT (1024).
         */
        public static final Codec<Part> CODEC = RecordCodecBuilder.create(i -> i.group(
                Ingredient.CODEC.fieldOf("ingredient").forGetter(Part::ingredient),
                Codec.intRange(1, AssemblyNgTuning.MAX_PER_INPUT).fieldOf("count").forGetter(Part::count)
        ).apply(i, Part::new));

        /**
         * The ingredient is written first and then the count, and they are read back in the same
         * order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Part> STREAM_CODEC = StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC, Part::ingredient,
                ByteBufCodecs.VAR_INT, Part::count,
                Part::new
        );
    }

    /** Crafting input: the slots to match, in order. */
    public record Input(List<ItemStack> items) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            return items.get(index);
        }

        @Override
        public int size() {
            return items.size();
        }
    }

    /**
     * A recipe needs 1 to MAX_INPUTS (8) parts and a result.
     */
    public static final MapCodec<AssemblyNgRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Part.CODEC.listOf(1, AssemblyNgTuning.MAX_INPUTS).fieldOf("inputs").forGetter(AssemblyNgRecipe::inputs),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(AssemblyNgRecipe::result)
    ).apply(i, AssemblyNgRecipe::new));

    /**
     * The part list is written before the result, and this order must match how the client decodes
     * it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AssemblyNgRecipe> STREAM_CODEC = StreamCodec.composite(
            Part.STREAM_CODEC.apply(ByteBufCodecs.list()), AssemblyNgRecipe::inputs,
            ItemStackTemplate.STREAM_CODEC, AssemblyNgRecipe::result,
            AssemblyNgRecipe::new
    );

    public static final RecipeSerializer<AssemblyNgRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private final List<Part> inputs;
    private final ItemStackTemplate result;
    /**
     * This stays null until placementInfo() first builds it.
     */
    private PlacementInfo placementInfo;

    public AssemblyNgRecipe(List<Part> inputs, ItemStackTemplate result) {
        // List.copyOf gives an immutable list, so the list returned by inputs() cannot be changed.
        // It also throws on null parts.
        this.inputs = List.copyOf(inputs);
        this.result = result;
    }

    public List<Part> inputs() {
        return inputs;
    }

    public ItemStackTemplate result() {
        return result;
    }

    /** Whether any part accepts this item (automation visibility). */
    public boolean uses(ItemStack stack) {
        for (Part part : inputs) {
            if (part.ingredient().test(stack)) return true;
        }
        return false;
    }

    /**
     * Greedy sum-to-count assignment across parts sharing slots. Earlier parts take first.
     *
     * @param left scratch per slot, filled with each slot's count and left holding what remains
     * @param plan one row per part, one column per slot; cleared, then filled with the amounts taken
     * @return whether every part was satisfied (its row partially written on failure)
     */
    public boolean plan(List<ItemStack> slots, int[] left, int[][] plan) {
        // The left array must have at least slots.size() entries. The plan array needs at least
        // inputs.size() rows, each at least slots.size() wide, or an index error is thrown.
        for (int i = 0; i < slots.size(); i++) left[i] = slots.get(i).getCount();
        // Only the first slots.size() columns are cleared, so larger buffers can be reused.
        for (int p = 0; p < inputs.size(); p++) Arrays.fill(plan[p], 0, slots.size(), 0);
        for (int p = 0; p < inputs.size(); p++) {
            Part part = inputs.get(p);
            int need = part.count();
            // With slots holding 3 iron and then 4 iron, a part needing 5 iron takes 3 and then 2,
            // leaving 0 and 2. A later part needing 3 iron gets only 2 and still needs 1, so the
            // plan fails.
            for (int i = 0; i < slots.size() && need > 0; i++) {
                if (left[i] <= 0 || !part.ingredient().test(slots.get(i))) continue;
                int n = Math.min(need, left[i]);
                plan[p][i] = n;
                left[i] -= n;
                need -= n;
            }
            // On failure the method returns at once: later rows stay zero and left is only partly
            // used up.
            if (need > 0) return false;
        }
        return true;
    }

    @Override
    public boolean matches(Input input, Level level) {
        // New buffers are allocated on each call, and the level is not used.
        int[] left = new int[input.items().size()];
        int[][] plan = new int[inputs.size()][input.items().size()];
        return plan(input.items(), left, plan);
    }

    @Override
    public ItemStack assemble(Input input) {
        // A new stack is made from the template on each call, whatever the input is.
        return result.create();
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
    public RecipeSerializer<AssemblyNgRecipe> getSerializer() {
        return OukaRecipes.ASSEMBLY_NG_SERIALIZER;
    }

    @Override
    public RecipeType<AssemblyNgRecipe> getType() {
        return OukaRecipes.ASSEMBLY_NG;
    }

    @Override
    public PlacementInfo placementInfo() {
        // The placement info is built once, from the part ingredients in order, and cached for
        // later calls.
        if (placementInfo == null) {
            List<Ingredient> all = new ArrayList<>();
            for (Part part : inputs) all.add(part.ingredient());
            placementInfo = PlacementInfo.create(all);
        }
        return placementInfo;
    }

    @Override
    public List<RecipeDisplay> display() {
        return List.of();
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        // This recipe shares the recipe book category that AssemblyRecipe also returns.
        return OukaRecipes.ASSEMBLY_CATEGORY;
    }
}
