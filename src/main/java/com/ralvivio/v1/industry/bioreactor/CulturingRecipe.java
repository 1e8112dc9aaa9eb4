package com.ralvivio.v1.industry.bioreactor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.common.registry.OukaRecipes;
import com.ralvivio.v1.industry.assembly.AssemblyRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/**
 * A bioreactor recipe: input items, a volume of water fed in over the run, a run time in ticks, a
 * product, and the culture's tint (packed RGB).
 *
 * <p>It reuses {@link AssemblyRecipe.Part} for its inputs and {@link AssemblyRecipe}'s matching, but
 * has its own serializer, type and category in {@link OukaRecipes}.
 */
public final class CulturingRecipe implements Recipe<AssemblyRecipe.Input> {
    /** Renders as {@code "#rrggbb"} so a data-writer can read and type a colour. */
    public static final Codec<Integer> TINT_CODEC = Codec.STRING.comapFlatMap(s -> {
        // Only the exact form "#" plus six hex digits is accepted; parsing six hex digits can
        // never overflow an int.
        if (s.length() == 7 && s.charAt(0) == '#') {
            try {
                return DataResult.success(Integer.parseInt(s.substring(1), 16));
            } catch (NumberFormatException ignored) {
                // falls through to the error below
            }
        }
        return DataResult.error(() -> "a culture's tint is \"#rrggbb\", not " + s);
    }, i -> String.format(Locale.ROOT, "#%06x", i & 0xffffff));

    /** The serialised shape. */
    public static final MapCodec<CulturingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            AssemblyRecipe.Part.CODEC.listOf(1, 3).fieldOf("inputs").forGetter(CulturingRecipe::inputs),
            Codec.intRange(0, 64_000).fieldOf("water").forGetter(CulturingRecipe::water),
            Codec.intRange(20, 12_000).fieldOf("time").forGetter(CulturingRecipe::time),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(CulturingRecipe::result),
            TINT_CODEC.fieldOf("tint").forGetter(CulturingRecipe::tint)
    ).apply(i, CulturingRecipe::new));

    /**
     * The network form skips the data ranges, so a recipe built from the stream carries values as
     * sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CulturingRecipe> STREAM_CODEC = StreamCodec.composite(
            AssemblyRecipe.Part.STREAM_CODEC.apply(ByteBufCodecs.list()), CulturingRecipe::inputs,
            ByteBufCodecs.VAR_INT, CulturingRecipe::water,
            ByteBufCodecs.VAR_INT, CulturingRecipe::time,
            ItemStackTemplate.STREAM_CODEC, CulturingRecipe::result,
            ByteBufCodecs.INT, CulturingRecipe::tint,
            CulturingRecipe::new);

    public static final RecipeSerializer<CulturingRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private final List<AssemblyRecipe.Part> inputs;
    private final int water;
    private final int time;
    private final ItemStackTemplate result;
    private final int tint;
    /** Built on first use. */
    private PlacementInfo placementInfo;

    public CulturingRecipe(List<AssemblyRecipe.Part> inputs, int water, int time, ItemStackTemplate result, int tint) {
        // The copy keeps later changes to the caller's list out of the recipe.
        this.inputs = List.copyOf(inputs);
        this.water = water;
        this.time = time;
        this.result = result;
        // Tint is always stored as 24-bit RGB, whichever path built the recipe.
        this.tint = tint & 0xffffff;
    }

    public List<AssemblyRecipe.Part> inputs() {
        return inputs;
    }

    public int water() {
        return water;
    }

    public int time() {
        return time;
    }

    public ItemStackTemplate result() {
        return result;
    }

    public int tint() {
        return tint;
    }

    /**
     * Water owed during a tick, given how many ticks have elapsed. The even share is the floor; the
     * remainder is spread one unit at a time over the first {@code water mod time} ticks, so the
     * total over the run is exactly {@link #water}.
     */
    public long waterAt(int elapsed) {
        // Example: water 1000 over time 300 gives base 3 and remainder 100, so ticks 0–99 owe 4
        // and ticks 100–299 owe 3, totalling 1000.
        long base = water / time;
        // An elapsed at or past the remainder owes only the even share.
        return base + (elapsed < water % time ? 1 : 0);
    }

    /** Whether {@code stack} matches any input part. */
    public boolean uses(ItemStack stack) {
        for (AssemblyRecipe.Part part : inputs) {
            if (part.ingredient().test(stack)) {
                return true;
            }
        }
        return false;
    }

    /** What a run would take from {@code slots}, or {@code null}. See {@link AssemblyRecipe#take}. */
    public int[][] take(List<ItemStack> slots) {
        // A fresh AssemblyRecipe is built per call so the matching logic is shared without keeping
        // a second recipe around.
        return new AssemblyRecipe(inputs, result).take(slots);
    }

    @Override
    public boolean matches(AssemblyRecipe.Input input, Level level) {
        // A recipe matches exactly when a run could take its inputs from the slots.
        return take(input.items()) != null;
    }

    @Override
    public ItemStack assemble(AssemblyRecipe.Input input) {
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
    public RecipeSerializer<CulturingRecipe> getSerializer() {
        return OukaRecipes.CULTURING_SERIALIZER;
    }

    @Override
    public RecipeType<CulturingRecipe> getType() {
        return OukaRecipes.CULTURING;
    }

    @Override
    public PlacementInfo placementInfo() {
        // Built lazily and cached; the inputs never change after construction, so the cached value
        // stays valid.
        if (placementInfo == null) {
            List<Ingredient> all = new java.util.ArrayList<>();
            for (AssemblyRecipe.Part part : inputs) {
                all.add(part.ingredient());
            }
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
        return OukaRecipes.CULTURING_CATEGORY;
    }
}
