package com.ralvivio.v1.industry.heavy;

import com.ralvivio.v1.industry.assembly.AssemblyRecipe;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.machine.Overclock;
import com.ralvivio.v1.industry.transfer.WaterIntake;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/// Shared work loop of every process machine: a power buffer, overclock,
/// item ports and a water port. Persistence records the cycle's progress,
/// its held ingredients and the stored water.
public abstract class HeavyProcessorBlockEntity extends HeavyMachineBlockEntity
        implements Overclock.Holder, ExtendedMenuProvider<BlockPos> {
    private static final String TAG_INPUT = "input";
    private static final String TAG_OUTPUT = "output";
    private static final String TAG_HELD = "held";
    private static final String TAG_RECIPE = "recipe";
    private static final String TAG_PROGRESS = "progress";
    private static final String TAG_TICKS = "ticks";
    private static final String TAG_FINISHED = "finished";
    private static final String TAG_WATER = "water";
    private static final String TAG_FUEL = "fuel";

    /// One upgrade grade, shared with heavy machines: more speed for more
    /// draw, never part of a recipe.
    private final Overclock overclock = new Overclock();
    private final ProcessCycle cycle = new ProcessCycle();
    /// Ingredient grid; only items some recipe of this machine accepts may
    /// be placed.
    private final SimpleContainer input = new SimpleContainer(spec().inputSlots()) {
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return accepts(stack);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            inputsDirty = true;
            HeavyProcessorBlockEntity.this.setChanged();
        }
    };
    private final SimpleContainer output = new SimpleContainer(spec().outputSlots()) {
        @Override
        public void setChanged() {
            super.setChanged();
            outputsDirty = true;
            HeavyProcessorBlockEntity.this.setChanged();
        }
    };
    /// Insert-only view of the input grid; the grid's own placement check
    /// filters the ingredients.
    private final Storage<ItemVariant> inputPort = FilteringStorage.insertOnlyOf(ContainerStorage.of(input, null));
    /// Fuel grid, spent once per batch when a recipe names fuel.
    private final SimpleContainer fuel = new SimpleContainer(spec().fuelSlots()) {
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return acceptsFuel(stack);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            inputsDirty = true;
            HeavyProcessorBlockEntity.this.setChanged();
        }
    };
    /**
     * Machines without fuel slots have no fuel port, so the combined port never offers fuel
     * insertion.
     */
    private final @Nullable Storage<ItemVariant> fuelPort = spec().fuelSlots() > 0
            ? FilteringStorage.insertOnlyOf(ContainerStorage.of(fuel, null)) : null;
    private final Storage<ItemVariant> outputPort = FilteringStorage.extractOnlyOf(ContainerStorage.of(output, null));
    /// Combined item port: inserts go to the input and fuel grids, extracts
    /// come from the output grid.
    private final Storage<ItemVariant> port = fuelPort == null
            ? new CombinedStorage<>(List.of(inputPort, outputPort))
            : new CombinedStorage<>(List.of(inputPort, outputPort, fuelPort));
    /// Water buffer, filled through the water port and by grid supply.
    private final HeavyWaterTank waterTank = new HeavyWaterTank(spec().waterBuffer());
    private final Storage<FluidVariant> waterPort = new WaterIntake(waterTank::room, this::addWater);
    /// Scratch list of the input slots, refilled on each start attempt.
    private final List<ItemStack> contents = new ArrayList<>(3);

    /// Ingredients taken but not yet spent, held out of the grid so that an
    /// abandoned cycle can give them back. Returned to the grid before any
    /// other start is tried, or the stock could never grow while waiting.
    private final List<ItemStack> held = new ArrayList<>();
    /// Saved as an id and re-resolved; an id that no longer resolves gives
    /// the held ingredients back.
    private @Nullable ResourceKey<Recipe<?>> recipeKey;
    private @Nullable ProcessRecipe active;
    private long finished;
    private int need;
    private boolean inputsDirty = true;
    private boolean outputsDirty = true;

    protected HeavyProcessorBlockEntity(BlockEntityType<?> type, ProcessSpec spec,
                                        BlockPos pos, BlockState blockState) {
        super(type, spec, pos, blockState);
        // Provider specs are rejected at construction, since this loop needs input and output
        // grids and a recipe cycle.
        if (!spec.isProcessor())
            throw new IllegalArgumentException(spec.id() + " is a provider, not a processor");
        need = spec.requires();
    }

    public SimpleContainer input() {
        return input;
    }

    public SimpleContainer output() {
        return output;
    }

    public SimpleContainer fuel() {
        return fuel;
    }

    public Storage<ItemVariant> port() {
        return port;
    }

    public Storage<FluidVariant> waterPort() {
        return waterPort;
    }

    boolean acceptsFuel(ItemStack stack) {
        // On the client, or before a level is set, nothing is accepted; both checks need the
        // server's recipes.
        return level instanceof ServerLevel server
                && ProcessRecipes.acceptsFuel(server, spec().machineId(), stack);
    }

    /// Whether the fuel grid holds enough for a part right now.
    private boolean fuelReady(AssemblyRecipe.Part part) {
        int have = 0;
        for (int i = 0; i < fuel.getContainerSize(); i++) {
            ItemStack stack = fuel.getItem(i);
            if (!stack.isEmpty() && part.ingredient().test(stack))
                have += stack.getCount();
        }
        return have >= part.count();
    }

    /// Spend the part once the batch is known to proceed. Kept apart from
    /// [#fuelReady], so a check that fails never costs anything.
    private void takeFuel(AssemblyRecipe.Part part) {
        int left = part.count();
        for (int i = 0; i < fuel.getContainerSize() && left > 0; i++) {
            ItemStack stack = fuel.getItem(i);
            if (stack.isEmpty() || !part.ingredient().test(stack)) continue;
            int n = Math.min(left, stack.getCount());
            stack.shrink(n);
            left -= n;
        }
        fuel.setChanged();
    }

    public long water() {
        return waterTank.amount();
    }

    /// Set the stored water directly, rechecking the start when a machine
    /// waiting on water now has enough for a cycle.
    public void setWater(long millibuckets) {
        waterTank.set(millibuckets);
        // Only a machine already waiting on water is woken, and only when the new amount covers
        // one cycle.
        if (state == HeavyState.WAITING_WATER && waterTank.has(spec().waterPerCycle()))
            inputsDirty = true;
        setChanged();
    }

    public long waterBuffer() {
        return waterTank.capacity();
    }

    public int waterPermille() {
        return waterTank.permille();
    }

    public ProcessCycle cycle() {
        return cycle;
    }

    public long finished() {
        return finished;
    }

    public @Nullable ProcessRecipe activeRecipe() {
        return active;
    }

    /// The non-empty ingredients held by the running cycle.
    public List<ItemStack> heldStacks() {
        List<ItemStack> out = new ArrayList<>(held.size());
        for (ItemStack stack : held)
            if (!stack.isEmpty()) out.add(stack);
        return out;
    }

    @Override
    public int neededMask() {
        return need;
    }

    @Override
    protected float serverProgress() {
        return cycle.fraction();
    }

    /// This machine's recipes under its own id; subclasses may override.
    protected List<RecipeHolder<ProcessRecipe>> recipes(ServerLevel server) {
        return ProcessRecipes.forMachine(server, spec().machineId());
    }

    /// Resolve a recipe saved by id, or null when it is not a process recipe.
    protected @Nullable ProcessRecipe recipeByKey(ServerLevel server, ResourceKey<Recipe<?>> key) {
        return server.recipeAccess().byKey(key)
                .map(RecipeHolder::value)
                .filter(ProcessRecipe.class::isInstance)
                .map(ProcessRecipe.class::cast)
                .orElse(null);
    }

    boolean accepts(ItemStack stack) {
        return level instanceof ServerLevel server
                && ProcessRecipes.accepts(server, spec().machineId(), stack);
    }

    private void addWater(long millibuckets) {
        // Only an add that stored something wakes a machine waiting on water.
        if (waterTank.add(millibuckets) > 0 && state == HeavyState.WAITING_WATER)
            inputsDirty = true;
        setChanged();
    }

    /// Recheck the start after this machine's recipes changed.
    protected final void recipesChanged() {
        inputsDirty = true;
    }

    // -- Supply intake ---------------------------------------------------------

    @Override
    public long demandWater() {
        // Machines that use no water ask the grid for none.
        if (spec().waterPerCycle() <= 0) return 0;
        return HeavyWaterTank.gridIntake(waterTank.room(), spec().waterPerCycle());
    }

    @Override
    public void receiveWater(long millibuckets) {
        if (millibuckets > 0) addWater(millibuckets);
    }

    // -- Overclock --------------------------------------------------------------

    @Override
    public Overclock overclock() {
        return overclock;
    }

    /// The running step's draw, or the machine's own while idle.
    @Override
    public long baseDraw() {
        return stepBase();
    }

    @Override
    public void overclockChanged() {
        // No interpolation: a grade takes effect now, not as its average.
        core.setDrawPerTick(overclock.draw(stepBase()));
        setChanged();
        dirty = true;
    }

    private long stepBase() {
        return active == null ? spec().drawPerTick() : active.drawPerTick(spec());
    }

    /// Re-apply the overclock to the current step's base draw.
    private void adoptDraw() {
        long base = stepBase();
        // Passes the base along with the overclocked value so the core can apply the new step's
        // draw.
        core.changeDraw(overclock.draw(base), base);
    }

    // -- Tick loop --------------------------------------------------------------

    @Override
    protected void refreshEnvironment(ServerLevel server, long now) {
        // A machine with no utility needs skips the world scan and records an empty mask.
        takeFound(need == 0 ? 0
                : UtilityScan.scan(server, spec().layout(), worldPosition, facing(), need, now, scratch));
    }

    /// Record a scan's finding, rechecking the input gate when it changed,
    /// since the recipe's utility availability depends on this mask.
    protected final void takeFound(int next) {
        // The gate is marked dirty only on a real change, so a steady scan result does not force a
        // start check every tick.
        if (next != found) {
            found = next;
            inputsDirty = true;
        }
    }

    @Override
    protected void work(ServerLevel server, long now) {
        // Paused machines recheck their inputs on resume, because changes made while paused would
        // not otherwise wake the start.
        if (paused) {
            core.idle();
            inputsDirty = true;
            setState(HeavyState.PAUSED);
            return;
        }

        // Re-bind the held work from its saved id rather than a cached
        // holder, which may have come from before a reload, or from a
        // replaced recipe.
        if (active == null && recipeKey != null) resolveActive(server);

        if (active == null) {
            if (!tryStart(server, now)) return;
        }

        // Each step re-tests the utilities, so a cycle split across many
        // ticks keeps its needs present the whole way through.
        boolean stepped = false;
        // The overclock grants several steps per tick, each paid through core.work; a step that
        // cannot be paid stops the loop without finishing the cycle.
        for (int n = overclock.steps(); n > 0; n--) {
            if (!Utilities.satisfied(found, need)) {
                core.idle();
                setState(HeavyState.MISSING_UTILITY);
                return;
            }
            if (!core.work()) {
                setState(HeavyState.UNPOWERED);
                return;
            }
            stepped = true;
            // step() returning true ends the cycle; the loop then stops, so extra overclock steps
            // in that tick are not carried into the next cycle.
            if (cycle.step()) {
                finishCycle();
                setState(HeavyState.WORKING);
                return; // at most one finished cycle per tick
            }
        }
        // A tick that took no step leaves the state as it was and only idles the core.
        if (stepped) setState(HeavyState.WORKING); else core.idle();
    }

    /// Check the input grid once a second, or at once when something
    /// changed, and start a cycle if a recipe matches and everything it
    /// needs is present.
    private boolean tryStart(ServerLevel server, long now) {
        // Without a change to inputs or outputs, the grid is rescanned once every 20 ticks; adding
        // phase spreads these checks across machines so they do not all fall on the same tick.
        if (!inputsDirty && !outputsDirty && (now + phase) % 20 != 0) return false;
        inputsDirty = false;
        outputsDirty = false;

        // Give held ingredients back first; while they do not fit, nothing
        // can start.
        if (!returnHeld()) {
            need = spec().requires();
            core.idle();
            setState(HeavyState.NO_INPUT);
            return false;
        }

        // One read of the grid, then the recipes against it. The fuel grid
        // is deliberately absent: it is judged apart below.
        final int slots = input.getContainerSize();
        boolean empty = true;
        contents.clear();
        for (int i = 0; i < slots; i++) {
            ItemStack stack = input.getItem(i);
            contents.add(stack);
            empty &= stack.isEmpty();
        }

        List<RecipeHolder<ProcessRecipe>> recipes = recipes(server);
        for (int r = 0; r < recipes.size(); r++) {
            RecipeHolder<ProcessRecipe> holder = recipes.get(r);
            ProcessRecipe recipe = holder.value();
            // An empty grid can only start a recipe with no inputs, and a stocked grid only one
            // with inputs, so an input-free recipe never runs while ingredients sit waiting.
            if (empty && !recipe.inputs().isEmpty()) continue;
            if (!empty && recipe.inputs().isEmpty()) continue;

            // A null plan means the grid cannot cover this recipe; otherwise each row gives, per
            // input slot, how many items to take.
            int[][] plan = recipe.take(contents);
            if (plan == null) continue;
            // The gate records what this recipe asked for even while it
            // waits.
            need = needFor(recipe);
            // Wait for the missing utility rather than reporting an empty
            // grid.
            if (!Utilities.satisfied(found, needFor(recipe))) {
                core.idle();
                setState(HeavyState.MISSING_UTILITY);
                return false;
            }
            if (!waterTank.has(recipe.waterPerCycle(spec()))) {
                core.idle();
                setState(HeavyState.WAITING_WATER);
                return false;
            }
            // Fuel is needed to begin and spent only when the batch proceeds.
            if (recipe.fuel() != null && !fuelReady(recipe.fuel())) {
                core.idle();
                setState(HeavyState.WAITING_FUEL);
                return false;
            }
            if (!fits(recipe)) {
                core.idle();
                setState(HeavyState.OUTPUT_FULL);
                return false;
            }

            // Withdraw exactly what the plan took, moving it into held.
            held.clear();
            for (int[] part : plan)
                for (int i = 0; i < slots; i++)
                    if (part[i] > 0) {
                        held.add(input.getItem(i).copyWithCount(part[i]));
                        input.getItem(i).shrink(part[i]);
                    }
            // Marks the inputs dirty through the grid's own hook; the flags are reset again below
            // so the withdrawal does not trigger a fresh start attempt next tick.
            input.setChanged();
            // Fuel is consumed only now, alongside the ingredients, and a
            // batch that had to wait for something else has taken none.
            if (recipe.fuel() != null) takeFuel(recipe.fuel());

            // The shrink and setChanged calls above raised these flags; clearing them keeps the
            // running cycle from a pointless recheck.
            inputsDirty = false;
            outputsDirty = false;
            recipeKey = holder.id();
            active = recipe;
            adoptDraw();
            // Water is taken only once every gate has passed, so a refused start never costs
            // water.
            waterTank.take(recipe.waterPerCycle(spec()));
            cycle.start(recipe.ticks());
            return true;
        }
        // Stock that matches nothing idles, and no recipe utility is needed.
        need = spec().requires();
        core.idle();
        setState(HeavyState.NO_INPUT);
        return false;
    }

    /// Utilities the machine and this recipe need to run.
    private int needFor(ProcessRecipe recipe) {
        return spec().requires() | recipe.requires();
    }

    /// Whether every output of the recipe fits, for the chance-driven ones
    /// too, or a machine would start and find the bin full at the finish.
    private boolean fits(ProcessRecipe recipe) {
        // Check the sum of every output against the free space, on a copy.
        SimpleContainer trial = new SimpleContainer(output.getContainerSize());
        for (int i = 0; i < output.getContainerSize(); i++)
            trial.setItem(i, output.getItem(i).copy());
        for (ProcessRecipe.Output row : recipe.outputs())
            if (!trial.addItem(row.result().create()).isEmpty()) return false;
        return true;
    }

    private void finishCycle() {
        ProcessRecipe recipe = active;
        if (recipe != null) {
            // Each output decides for itself on a rhythm of finished cycles
            // rather than a coin flip, so over many cycles the bin receives
            // exactly its share.
            for (ProcessRecipe.Output row : recipe.outputs()) {
                // The yield follows the count of finished cycles before this one; finished is
                // raised only afterwards, so the first cycle is judged at 0.
                if (!HeavyYield.due(row.every(), finished)) continue;
                ItemStack stack = row.result().create();
                // fits() reserved room for every output when the cycle began, but items placed in
                // the bin since then can still make this add fall short.
                output.addItem(stack.copy());
            }
        }
        finished += 1;
        held.clear();
        active = null;
        recipeKey = null;
        // Abandon resets the progress so that the next start begins from zero.
        cycle.abandon();
        // Dropping the active recipe returns the draw to the machine's idle base.
        adoptDraw();
        need = spec().requires();
        inputsDirty = true; // the next set may start at once
        setChanged();
        playCue(CUE_DONE, spec().cues().done(), 10, 0.6F, 0.95F);
    }

    /// Bind the saved recipe id back to a live recipe; when that fails, the
    /// held ingredients go back to the grid.
    private void resolveActive(ServerLevel server) {
        ProcessRecipe resolved = null;
        ResourceKey<Recipe<?>> key = recipeKey;
        if (key != null) resolved = recipeByKey(server, key);
        // Bind only a recipe that still belongs to this machine and, when it
        // asks for input, that still holds it.
        if (resolved == null || !resolved.machine().equals(spec().machineId())
                || (!resolved.inputs().isEmpty() && held.isEmpty())) {
            recipeKey = null;
            cycle.abandon();
            returnHeld();
            need = spec().requires();
            adoptDraw();
            inputsDirty = true;
            return;
        }
        active = resolved;
        // Refresh the gate from the recipe that was just bound.
        need = needFor(resolved);
        adoptDraw();
    }

    private boolean returnHeld() {
        // Held ingredients go back to the grid. A grid that fills first
        // leaves the rest with the machine, and the start is refused until
        // it clears.
        if (held.isEmpty()) return true;
        List<ItemStack> rest = new ArrayList<>();
        for (ItemStack stack : held) {
            // addItem returns what did not fit, so a partly full grid keeps only the remainder in
            // held.
            ItemStack left = input.addItem(stack);
            if (!left.isEmpty()) rest.add(left);
        }
        held.clear();
        held.addAll(rest);
        return rest.isEmpty();
    }

    /// Restore a loaded cycle; without a recipe or ticks, the held
    /// ingredients go back to the grid.
    public void restoreCycle(@Nullable ResourceKey<Recipe<?>> recipe, int ticks,
                             int progress, long finished, List<ItemStack> held) {
        // A negative saved count is clamped to 0 so the yield rhythm starts from a valid point.
        this.finished = Math.max(0, finished);
        this.held.clear();
        // Copies are held, and empty stacks dropped, so later shrinking of the loaded list cannot
        // change what the machine holds.
        for (ItemStack stack : held) if (!stack.isEmpty()) this.held.add(stack.copy());
        active = null;
        // A saved cycle with zero or negative ticks counts as no cycle, even when a recipe id is
        // present.
        if (recipe == null || ticks <= 0) {
            recipeKey = null;
            cycle.abandon();
            // A batch that no longer has its recipe must still give its stock
            // back, or its ingredients would be gone with no trace.
            returnHeld();
        } else {
            recipeKey = recipe;
            cycle.restore(ticks, progress);
        }
        // The need mask is not part of the save and restarts from the
        // machine's own.
        need = spec().requires();
        adoptDraw();
        inputsDirty = true;
    }

    @Override
    public Component status(ServerLevel server) {
        return Component.translatable("ouka.heavy.status.processor",
                getBlockState().getBlock().getName(), stateText(),
                cycle.progress(), cycle.ticks(), EnergyFormat.joules(core.stored()));
    }

    /// Play the stop cue when a run stops on a fault rather than a finished
    /// job.
    @Override
    protected void onStateChanged(HeavyState before, HeavyState next) {
        // The stop cue plays only when a running machine loses power or a utility; finishing, a
        // pause or a full bin stay silent.
        if (before == HeavyState.WORKING
                && (next == HeavyState.UNPOWERED || next == HeavyState.MISSING_UTILITY))
            playCue(CUE_STOP, spec().cues().stop(), 40, 0.5F, 0.95F);
    }

    // -- Menu -------------------------------------------------------------------

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return HeavyMenu.server(containerId, inventory, this);
    }

    @Override
    protected void addContents(List<ItemStack> drops) {
        drops.addAll(input.removeAllItems());
        drops.addAll(output.removeAllItems());
        drops.addAll(fuel.removeAllItems());
        // Ingredients held by an unfinished cycle drop too.
        drops.addAll(heldStacks());
    }

    // -- Storage ---------------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput saved) {
        super.saveAdditional(saved);
        saved.store(TAG_INPUT, ItemStack.OPTIONAL_CODEC.listOf(), input.getItems());
        saved.store(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC.listOf(), output.getItems());
        // Fuel is written only for machines that have a fuel grid, and it is read back only if
        // present.
        if (fuel.getContainerSize() > 0) saved.store(TAG_FUEL, ItemStack.OPTIONAL_CODEC.listOf(), fuel.getItems());
        // Ingredients of the running cycle, not yet spent.
        saved.store(TAG_HELD, ItemStack.OPTIONAL_CODEC.listOf(), heldStacks());
        if (recipeKey != null) saved.store(TAG_RECIPE, Recipe.KEY_CODEC, recipeKey);
        saved.putInt(TAG_PROGRESS, cycle.progress());
        saved.putInt(TAG_TICKS, cycle.ticks());
        saved.putLong(TAG_FINISHED, finished);
        saved.putLong(TAG_WATER, waterTank.amount());
        overclock.save(saved);
    }

    @Override
    protected void loadSettings(ValueInput loaded) {
        overclock.load(loaded);
        // Settings load before the cycle is bound, so the draw starts from the machine's own base;
        // adoptDraw moves it to the recipe's once the recipe is resolved.
        core.setDrawPerTick(overclock.draw(spec().drawPerTick()));
    }

    @Override
    protected void loadAdditional(ValueInput loaded) {
        super.loadAdditional(loaded);
        loaded.read(TAG_INPUT, ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(items -> {
            for (int i = 0; i < input.getContainerSize(); i++)
                input.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
        });
        loaded.read(TAG_OUTPUT, ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(items -> {
            for (int i = 0; i < output.getContainerSize(); i++)
                output.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
        });
        loaded.read(TAG_FUEL, ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(items -> {
            for (int i = 0; i < fuel.getContainerSize(); i++)
                fuel.setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
        });
        // Cycle state is restored only when a held list was saved; a save without one keeps the
        // cycle and fields as the constructor left them.
        if (loaded.read(TAG_HELD, ItemStack.OPTIONAL_CODEC.listOf()).isPresent())
            restoreCycle(loaded.read(TAG_RECIPE, Recipe.KEY_CODEC).orElse(null),
                    loaded.getIntOr(TAG_TICKS, 0), loaded.getIntOr(TAG_PROGRESS, 0),
                    loaded.getLongOr(TAG_FINISHED, 0), loaded.read(TAG_HELD, ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of()));
        // Water loads after the cycle, and a missing water entry keeps the tank's current amount
        // rather than emptying it.
        waterTank.set(loaded.getLongOr(TAG_WATER, waterTank.amount()));
    }

    // -- Network sync ------------------------------------------------------------

    @Override
    protected void writeSync(ValueOutput saved) {
        // The boost is written before the grade itself, and clients read the two in that order.
        overclock.saveBoost(saved);
        overclock.save(saved);
    }
}
