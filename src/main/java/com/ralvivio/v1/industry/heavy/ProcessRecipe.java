package com.ralvivio.v1.industry.heavy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.industry.assembly.AssemblyRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A heavy machine recipe. {@code machine} names the machine that performs it; the recipe lists its inputs,
 * its outputs, its cycle length in ticks and the utilities it requires, and may name one fuel. A recipe may
 * override the machine's draw per tick and water per cycle; {@code null} for either means the machine's.
 * Matching and consumption are done by an {@link AssemblyRecipe} built from the inputs ({@link #take}).
 *
 * <p>Each {@link Output} is an item and a cadence: it is produced every {@code every} cycles.
 */
public final class ProcessRecipe implements Recipe<SingleRecipeInput> {

    /** Field codecs and the rules they check. */
    public static final class Fields {

        /** A machine ID: {@code namespace:path} from the machine-id alphabet. */
        public static final Codec<String> MACHINE_CODEC = Codec.STRING.comapFlatMap(Fields::checkMachine, id -> id);

        /** Utilities as a list of names, stored as a bitmask; each must be a known utility, listed once. */
        public static final Codec<Integer> REQUIRES_CODEC = Codec.STRING.listOf(0, Utility.values().length).comapFlatMap(
                names -> {
                    // Each utility owns one bit, so OR-ing the bits builds the mask and a bit
                    // already set means the name came twice.
                    int mask = 0;
                    for (String name : names) {
                        Utility utility = Utility.byId(name);
                        if (utility == null) {
                            // An unknown name fails the whole list; no partial mask is returned.
                            return DataResult.error(() -> "unknown utility \"" + name
                                    + "\" (vacuum, air, coolant, clean)");
                        }
                        // The list codec allows at most Utility.values().length names, so a second
                        // mention is the only way to reach that bound with fewer distinct
                        // utilities.
                        if ((mask & utility.bit()) != 0) {
                            return DataResult.error(() -> "utility \"" + name + "\" is listed twice");
                        }
                        mask |= utility.bit();
                    }
                    return DataResult.success(mask);
                },
                mask -> {
                    // Encoding walks Utility.values() in declaration order, so names come back in
                    // that order whatever order the data listed them in.
                    List<String> names = new ArrayList<>();
                    for (Utility utility : Utility.values()) {
                        if ((mask & utility.bit()) != 0) {
                            names.add(utility.id());
                        }
                    }
                    return names;
                });

        /** Cycle length in ticks, from 1 to 12000. */
        public static final Codec<Integer> TICKS_CODEC = Codec.intRange(1, MAX_TICKS);

        /** An output's cadence in cycles, from 1 to 1000. */
        public static final Codec<Integer> EVERY_CODEC = Codec.intRange(1, MAX_EVERY);

        /** A recipe draw: at least one J a step. */
        public static final Codec<Long> DRAW_CODEC = Codec.LONG.comapFlatMap(
                draw -> draw >= 1
                        ? DataResult.success(draw)
                        : DataResult.error(() -> "draw_per_tick is at least 1 J a step, not " + draw),
                draw -> draw);

        /** A recipe water cost: none, or at least {@link ProcessSpec#MIN_WATER_PER_CYCLE} mb a cycle. */
        public static final Codec<Long> WATER_CODEC = Codec.LONG.comapFlatMap(
                water -> water == 0 || water >= ProcessSpec.MIN_WATER_PER_CYCLE
                        ? DataResult.success(water)
                        : DataResult.error(() -> "water_per_cycle is 0 or at least "
                                + ProcessSpec.MIN_WATER_PER_CYCLE + " mB, not " + water),
                water -> water);

        private Fields() {}

        /**
         * A recipe's draw over the machine's: {@code null} (the field is absent) means the machine's.
         *
         * @param recipeDraw this line's draw, or {@code null}
         * @param machineDraw the machine's steady draw (its {@code drawPerTick})
         */
        public static long drawOf(@Nullable Long recipeDraw, long machineDraw) {
            // Only null falls back; a recipe that sets a draw always keeps it, even if it equals
            // the machine's.
            return recipeDraw == null ? machineDraw : recipeDraw;
        }

        /**
         * A recipe's water over the machine's, by the same rule as {@link #drawOf}.
         *
         * @param recipeWater this line's water, or {@code null}
         * @param machineWater the machine's cooling upkeep per cycle (its {@code waterPerCycle})
         */
        public static long waterOf(@Nullable Long recipeWater, long machineWater) {
            // An explicit 0 is kept and means no water on this line, unlike null, which falls back
            // to the machine's water.
            return recipeWater == null ? machineWater : recipeWater;
        }

        private static DataResult<String> checkMachine(String id) {
            // One colon, a namespace without '/', and a path that may hold '/'; uppercase, dots
            // and dashes fail.
            if (id.matches("[a-z0-9_]+:[a-z0-9_/]+")) {
                return DataResult.success(id);
            }
            return DataResult.error(() -> "a machine is \"namespace:path\" in [a-z0-9_/], not " + id);
        }
    }

    /**
     * One output item: its template, and its cadence — {@code 1} and the item is produced every cycle,
     * {@code N} and every {@code N}th cycle.
     */
    public record Output(ItemStackTemplate result, int every) {

        /**
         * A missing "every" defaults to 1, an output every cycle; present values must lie in
         * 1..1000.
         */
        public static final Codec<Output> CODEC = RecordCodecBuilder.create(
                i -> i.group(
                        ItemStackTemplate.CODEC.fieldOf("result").forGetter(Output::result),
                        Fields.EVERY_CODEC.optionalFieldOf("every", 1).forGetter(Output::every))
                        .apply(i, Output::new));

        /**
         * The network form writes every as a plain VAR_INT with no range check, so the bounds hold
         * only for data that came through CODEC or the constructors.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Output> STREAM_CODEC = StreamCodec.composite(
                ItemStackTemplate.STREAM_CODEC, Output::result,
                ByteBufCodecs.VAR_INT, Output::every,
                Output::new);
    }

    /** The upper bound of a cycle's ticks ({@link Fields#TICKS_CODEC}). */
    public static final int MAX_TICKS = 12000;

    /** The upper bound of an output's cadence ({@link Fields#EVERY_CODEC}). */
    public static final int MAX_EVERY = 1000;

    /**
     * Inputs may be empty (0..3), but outputs need at least one, because the constructor reads
     * outputs.get(0) for the matcher.
     */
    public static final MapCodec<ProcessRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(
            i -> i.group(
                    Fields.MACHINE_CODEC.fieldOf("machine").forGetter(ProcessRecipe::machine),
                    AssemblyRecipe.Part.CODEC.listOf(0, 3).fieldOf("inputs").forGetter(ProcessRecipe::inputs),
                    Output.CODEC.listOf(1, 3).fieldOf("outputs").forGetter(ProcessRecipe::outputs),
                    Fields.TICKS_CODEC.fieldOf("ticks").forGetter(ProcessRecipe::ticks),
                    Fields.REQUIRES_CODEC.fieldOf("requires").forGetter(ProcessRecipe::requires),
                    AssemblyRecipe.Part.CODEC.optionalFieldOf("fuel").forGetter(
                            recipe -> Optional.ofNullable(recipe.fuel())),
                    Fields.DRAW_CODEC.optionalFieldOf("draw_per_tick").forGetter(
                            recipe -> Optional.ofNullable(recipe.draw)),
                    Fields.WATER_CODEC.optionalFieldOf("water_per_cycle").forGetter(
                            recipe -> Optional.ofNullable(recipe.water)))
                    .apply(i, (machine, inputs, outputs, ticks, requires, fuel, draw, water)
                            -> new ProcessRecipe(machine, inputs, outputs, ticks, requires,
                            fuel.orElse(null), draw.orElse(null), water.orElse(null))));

    /**
     * Unlike MAP_CODEC, the list and field codecs here check no sizes or ranges; only the
     * constructor's draw and water checks apply on decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProcessRecipe> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ProcessRecipe::machine,
            AssemblyRecipe.Part.STREAM_CODEC.apply(ByteBufCodecs.list()), ProcessRecipe::inputs,
            Output.STREAM_CODEC.apply(ByteBufCodecs.list()), ProcessRecipe::outputs,
            ByteBufCodecs.VAR_INT, ProcessRecipe::ticks,
            ByteBufCodecs.VAR_INT, ProcessRecipe::requires,
            ByteBufCodecs.optional(AssemblyRecipe.Part.STREAM_CODEC), recipe -> Optional.ofNullable(recipe.fuel()),
            ByteBufCodecs.optional(ByteBufCodecs.VAR_LONG), recipe -> Optional.ofNullable(recipe.draw),
            ByteBufCodecs.optional(ByteBufCodecs.VAR_LONG), recipe -> Optional.ofNullable(recipe.water),
            (machine, inputs, outputs, ticks, requires, fuel, draw, water)
                    -> new ProcessRecipe(machine, inputs, outputs, ticks, requires,
                    fuel.orElse(null), draw.orElse(null), water.orElse(null)));

    public static final RecipeSerializer<ProcessRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private final String machine;
    private final List<AssemblyRecipe.Part> inputs;
    private final List<Output> outputs;
    private final int ticks;
    private final int requires;
    private final AssemblyRecipe.@Nullable Part fuel;
    private final @Nullable Long draw;
    private final @Nullable Long water;
    private final AssemblyRecipe matcher;
    private @Nullable PlacementInfo placementInfo;

    /** A recipe with no fuel and the machine's draw and water. */
    public ProcessRecipe(String machine, List<AssemblyRecipe.Part> inputs, List<Output> outputs,
                         int ticks, int requires) {
        this(machine, inputs, outputs, ticks, requires, null);
    }

    /** A recipe with the machine's draw and water, using {@code fuel}. */
    public ProcessRecipe(String machine, List<AssemblyRecipe.Part> inputs, List<Output> outputs,
                         int ticks, int requires, AssemblyRecipe.@Nullable Part fuel) {
        this(machine, inputs, outputs, ticks, requires, fuel, null,
                null);
    }

    /**
     * @param machine the machine that performs it
     * @param inputs the ingredients, up to three
     * @param outputs every output item and its cadence; the first one's result is the matcher's result
     * @param ticks the cycle length in steps, minimum {@code 1}
     * @param requires bitmask of utilities the recipe needs
     * @param fuel the one fuel, or {@code null}
     * @param draw what the machine draws per tick on this line, or {@code null} for the machine's
     * @param water cooling water per cycle, or {@code null} for the machine's
     */
    public ProcessRecipe(String machine, List<AssemblyRecipe.Part> inputs, List<Output> outputs,
                         int ticks, int requires,
                         AssemblyRecipe.@Nullable Part fuel, @Nullable Long draw, @Nullable Long water) {
        // These mirror DRAW_CODEC and WATER_CODEC, so recipes built in code or decoded from the
        // network keep the same rules as JSON ones.
        if (draw != null && draw < 1) {
            throw new IllegalArgumentException("a recipe draws at least 1 J a step: " + draw);
        }
        if (water != null && water != 0 && water < ProcessSpec.MIN_WATER_PER_CYCLE) {
            throw new IllegalArgumentException("a recipe's water is 0 or at least "
                    + ProcessSpec.MIN_WATER_PER_CYCLE + " mB: " + water);
        }
        this.machine = machine;
        // The lists are copied before the matcher is built, so the matcher and the getters share
        // one unmodifiable list.
        this.inputs = List.copyOf(inputs);
        this.outputs = List.copyOf(outputs);
        this.ticks = ticks;
        this.requires = requires;
        this.fuel = fuel;
        this.draw = draw;
        this.water = water;
        // An empty outputs list throws here, so every recipe has at least one output.
        this.matcher = new AssemblyRecipe(this.inputs, this.outputs.get(0).result());
    }

    public String machine() {
        return machine;
    }

    public List<AssemblyRecipe.Part> inputs() {
        return inputs;
    }

    /** Every output item with its cadence. */
    public List<Output> outputs() {
        return outputs;
    }

    /** The cycle length in steps. */
    public int ticks() {
        return ticks;
    }

    public int requires() {
        return requires;
    }

    /** The cycle's one fuel, or {@code null} for a process without fuel. */
    public AssemblyRecipe.@Nullable Part fuel() {
        return fuel;
    }

    /** This recipe's draw per tick, or {@code form}'s when the recipe sets none. */
    public long drawPerTick(ProcessSpec form) {
        return Fields.drawOf(draw, form.drawPerTick());
    }

    /** This recipe's water per cycle, or {@code form}'s when the recipe sets none. */
    public long waterPerCycle(ProcessSpec form) {
        return Fields.waterOf(water, form.waterPerCycle());
    }

    /** Whether {@code stack} is this recipe's fuel. */
    public boolean usesFuel(ItemStack stack) {
        // With no fuel, nothing counts as fuel, including an empty stack.
        return fuel != null && fuel.ingredient().test(stack);
    }

    /** Whether any input wants {@code stack}. */
    public boolean uses(ItemStack stack) {
        for (int i = 0; i < inputs.size(); i++) {
            if (inputs.get(i).ingredient().test(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * What one cycle takes from {@code slots}, as the assembly matcher decides.
     *
     * @see AssemblyRecipe#take(List)
     */
    public int[][] take(List<ItemStack> slots) {
        return matcher.take(slots);
    }

    /** Machines match through {@link #take}; the vanilla path never matches. */
    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Always false, so the vanilla recipe lookup never picks a process recipe; machines go
        // through take instead.
        return false;
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        return ItemStack.EMPTY;
    }

    /** No recipe-unlock notification. */
    public boolean showNotification() {
        return false;
    }

    public String group() {
        return "";
    }

    public RecipeSerializer<ProcessRecipe> getSerializer() {
        return HeavyRecipes.PROCESS_SERIALIZER;
    }

    /** The process recipe type. */
    @Override
    public RecipeType<ProcessRecipe> getType() {
        return HeavyRecipes.PROCESS;
    }

    /** Built once from the inputs' ingredients; a recipe with no inputs is not placeable. */
    public PlacementInfo placementInfo() {
        // Checked before the cache, so a recipe with no inputs never stores a PlacementInfo.
        if (inputs.isEmpty()) {
            return PlacementInfo.NOT_PLACEABLE;
        }
        // Lazy and unsynchronized: two threads may both build it, and the results are equal since
        // the inputs cannot change.
        if (placementInfo == null) {
            List<Ingredient> all = new ArrayList<>();
            for (AssemblyRecipe.Part part : inputs) {
                all.add(part.ingredient());
            }
            placementInfo = PlacementInfo.create(all);
        }
        return placementInfo;
    }

    /** A process with no inputs is special. */
    public boolean isSpecial() {
        // This matches placementInfo, which gives NOT_PLACEABLE for the same recipes.
        return inputs.isEmpty();
    }

    /** Process recipes are data for machines, not vanilla book entries. */
    public List<RecipeDisplay> display() {
        return List.of();
    }

    public RecipeBookCategory recipeBookCategory() {
        return HeavyRecipes.PROCESS_CATEGORY;
    }
}
