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
 * Assembly line recipe: one to four ingredient-count inputs in, one result out. Shapeless: inputs are
 * matched by count across the slots, not by position.
 */
public final class AssemblyRecipe implements Recipe<AssemblyRecipe.Input> {
    /**
     * One input line: how many items matching the ingredient are consumed per craft — a sum over the
     * slots, taken greedily in slot order.
     */
    public record Part(Ingredient ingredient, int count) {
        public static final Codec<Part> CODEC = RecordCodecBuilder.create(i -> i.group(
                Ingredient.CODEC.fieldOf("ingredient").forGetter(Part::ingredient),
                Codec.intRange(1, 64).fieldOf("count").forGetter(Part::count)
        ).apply(i, Part::new));

        /**
         * The network form has no range check on count.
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

    public static final MapCodec<AssemblyRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Part.CODEC.listOf(1, 4).fieldOf("inputs").forGetter(AssemblyRecipe::inputs),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(AssemblyRecipe::result)
    ).apply(i, AssemblyRecipe::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, AssemblyRecipe> STREAM_CODEC = StreamCodec.composite(
            Part.STREAM_CODEC.apply(ByteBufCodecs.list()), AssemblyRecipe::inputs,
            ItemStackTemplate.STREAM_CODEC, AssemblyRecipe::result,
            AssemblyRecipe::new
    );

    public static final RecipeSerializer<AssemblyRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private final List<Part> inputs;
    private final ItemStackTemplate result;
    private PlacementInfo placementInfo;

    public AssemblyRecipe(List<Part> inputs, ItemStackTemplate result) {
        // The list is copied into an immutable one, so later changes to the caller's list don't
        // reach the recipe.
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
     * Greedy sum-to-count extraction across parts sharing slots. Earlier parts take first.
     *
     * @return per part, taken amount per slot, or null when the slots cannot cover every part.
     */
    public int[][] take(List<ItemStack> slots) {
        // New buffers are allocated on each call; use plan() with reused buffers to avoid that.
        int[] left = new int[slots.size()];
        int[][] plan = new int[inputs.size()][slots.size()];
        // The partly written plan is discarded on failure, so callers only ever see a complete
        // assignment.
        return plan(slots, left, plan) ? plan : null;
    }

    /**
     * The assignment onto caller-owned buffers, so it allocates nothing.
     *
     * @param left scratch per slot, filled with each slot's count and left holding what remains
     * @param plan one row per part, one column per slot; cleared, then filled with the amounts taken
     * @return whether every part was satisfied (its row partially written on failure)
     */
    public boolean plan(List<ItemStack> slots, int[] left, int[][] plan) {
        // left and every plan row must be at least slots.size() long.
        for (int i = 0; i < slots.size(); i++) left[i] = slots.get(i).getCount();
        for (int p = 0; p < inputs.size(); p++) Arrays.fill(plan[p], 0, slots.size(), 0);
        for (int p = 0; p < inputs.size(); p++) {
            Part part = inputs.get(p);
            int need = part.count();
            // Earlier slots are drained first, so a slot two parts could share goes to the earlier
            // part.
            for (int i = 0; i < slots.size() && need > 0; i++) {
                // A slot an earlier part has emptied is skipped.
                if (left[i] <= 0 || !part.ingredient().test(slots.get(i))) continue;
                int n = Math.min(need, left[i]);
                plan[p][i] = n;
                left[i] -= n;
                need -= n;
            }
            // There is no backtracking; one part's failure ends the whole match.
            if (need > 0) return false;
        }
        return true;
    }

    @Override
    public boolean matches(Input input, Level level) {
        // Matching runs the full extraction and reports whether it succeeded.
        return take(input.items()) != null;
    }

    @Override
    public ItemStack assemble(Input input) {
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
    public RecipeSerializer<AssemblyRecipe> getSerializer() {
        return OukaRecipes.ASSEMBLY_SERIALIZER;
    }

    @Override
    public RecipeType<AssemblyRecipe> getType() {
        return OukaRecipes.ASSEMBLY;
    }

    @Override
    public PlacementInfo placementInfo() {
        // Built lazily and cached for the life of the recipe.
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
        return OukaRecipes.ASSEMBLY_CATEGORY;
    }
}
