/*
 * Runs an automatic crafting machine driven by a 3×3 ghost pattern: items inserted through the
 * input port collect in the input container, each server tick crafts them into the output
 * container, and the output is pushed into whatever storage sits in front. Each tick the order is:
 * offer power demand to the grid, push output, do the crafting work, then send one client update
 * if anything visible changed. The matched recipe is cached as a Plan and resolved again only when
 * the pattern changes, the entity is loaded, or the recipe generation counter moves. Items,
 * crafted total, stored energy and overclock go to disk, while state, pattern mask, last craft
 * time and overclock go to clients in the update tag.
 */
package com.ralvivio.v1.industry.lattice;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.common.SoundGap;
import com.ralvivio.v1.industry.crafter.CrafterPattern;
import com.ralvivio.v1.industry.crafter.CrafterQuota;
import com.ralvivio.v1.industry.crafter.CrafterRecipes;
import com.ralvivio.v1.industry.crafter.CrafterState;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.Overclock;
import com.ralvivio.v1.industry.transfer.ItemMover;
import com.ralvivio.v1.industry.transfer.StorageFace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.InsertionOnlyStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** The integrated workbench: its own 3×3 pattern, a 36-slot input, a 27-slot output, and a real crafting grid. */
public class AtomicLatticeCrafterBlockEntity extends BlockEntity
        implements GridParticipant, GeoBlockEntity, Overclock.Holder, ExtendedMenuProvider<BlockPos> {
    /**
     * Base energy per tick, given to MachineCore and scaled by the overclock whenever it changes.
     */
    public static final long DRAW = 6_000L;
    public static final int PATTERN_CELLS = 9;
    public static final int INPUT_SLOTS = 36;
    public static final int OUTPUT_SLOTS = 27;

    /**
     * Sentinel for "never happened", used for every timestamp field and for unused per-second
     * buckets.
     */
    public static final long NEVER = Long.MIN_VALUE;

    private static final String TAG_PATTERN = "pattern", TAG_INPUT = "input", TAG_OUTPUT = "output";
    private static final String TAG_CRAFTED = "crafted", TAG_ENERGY = "energy";
    /**
     * State, mask and last craft time are written only in the update tag, not by saveAdditional.
     */
    private static final String TAG_STATE = "state", TAG_MASK = "mask", TAG_LAST = "last";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final MachineCore core = new MachineCore(DRAW);
    private final Overclock overclock = new Overclock();

    /**
     * Every pattern edit goes through setChanged and so through patternChanged, which drops the
     * cached plan, recomputes the mask and syncs.
     */
    private final SimpleContainer pattern = new SimpleContainer(PATTERN_CELLS) {
        @Override public void setChanged() { super.setChanged(); patternChanged(); }
    };
    /**
     * Input and output pass their changes on to the block entity so the chunk is marked for
     * saving.
     */
    private final SimpleContainer input = new SimpleContainer(INPUT_SLOTS) {
        @Override public void setChanged() { super.setChanged(); AtomicLatticeCrafterBlockEntity.this.setChanged(); }
    };
    private final SimpleContainer output = new SimpleContainer(OUTPUT_SLOTS) {
        @Override public void setChanged() { super.setChanged(); AtomicLatticeCrafterBlockEntity.this.setChanged(); }
    };

    /** The input face: insertion only; refuses items the pattern doesn't call for, and items its quota can't hold. */
    private final InsertionOnlyStorage<ItemVariant> inputPort = new InsertionOnlyStorage<>() {
        // Slot view over the input container, opened with a null side.
        private final Storage<ItemVariant> slots = ContainerStorage.of(input, null);

        @Override
        public long insert(ItemVariant variant, long maxAmount, TransactionContext transaction) {
            // Rejects a blank variant or a negative amount before any quota math.
            StoragePreconditions.notBlankNotNegative(variant, maxAmount);
            // The quota is the inserter's contract too: a saturated slot simply reports "full".
            long room = CrafterPattern.room(pattern, input, variant.toStack(), INPUT_SLOTS);
            // Returns before touching the slots, so a full quota inserts nothing.
            if (room <= 0) return 0;
            // Caps the insert at the quota room. For example, asking for 64 with room 10 offers
            // only 10 to the slots.
            return slots.insert(variant, Math.min(maxAmount, room), transaction);
        }
    };
    /** The output face: extraction only. */
    private final Storage<ItemVariant> outputPort =
            FilteringStorage.extractOnlyOf(ContainerStorage.of(output, null));
    /** Both faces as one port. */
    private final Storage<ItemVariant> ports =
            new CombinedStorage<>(java.util.List.of(inputPort, outputPort));

    /**
     * Per-entity state handed to ItemMover.move on every push.
     */
    private final ItemMover.Memory memory = new ItemMover.Memory();
    /**
     * Scratch copy of the output used by fitsOutput, so trial inserts never touch real slots.
     */
    private final SimpleContainer trial = new SimpleContainer(OUTPUT_SLOTS);
    /**
     * Cached neighbour face, rebuilt only when the front position or side changes.
     */
    private @Nullable StorageFace<ItemVariant> frontFace;

    /**
     * Cached resolved craft. Null means either not resolved yet or no recipe, and recipeGeneration
     * tells the two apart.
     */
    private @Nullable Plan plan;
    /**
     * -1 forces the next plan() call to resolve again; patternChanged and loadAdditional reset it.
     */
    private int recipeGeneration = -1;
    /** How many times the recipe book was actually searched. */
    private long recipeLookups;
    /**
     * Lifetime craft total, persisted and clamped to at least zero on load.
     */
    private long crafted;
    /**
     * Timestamps for throttling the craft sound and the client pulse resync.
     */
    private long lastCraftSound = NEVER;
    /** The game time of the most recent craft. */
    private long lastCraftTime = NEVER;
    private long lastPulseSync = NEVER;

    /**
     * Ring buffer of 60 one-second buckets. secondStamp holds the second each count belongs to.
     */
    private final int[] secondCounts = new int[60];
    private final long[] secondStamp = new long[60];

    private int mask;
    private CrafterState state = CrafterState.NO_PATTERN;
    private boolean dirty;

    public AtomicLatticeCrafterBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.ATOMIC_LATTICE_CRAFTER, pos, state);
        // Marks every bucket as unused so no bucket falls inside the trailing window until it is
        // written.
        Arrays.fill(secondStamp, NEVER);
    }

    public Direction facing() {
        return getBlockState().getValue(AtomicLatticeCrafterBlock.FACING);
    }

    public CrafterState state() {
        return state;
    }

    public Container pattern() {
        return pattern;
    }

    public SimpleContainer input() {
        return input;
    }

    public SimpleContainer output() {
        return output;
    }

    public Storage<ItemVariant> ports() {
        return ports;
    }

    public long crafted() {
        return crafted;
    }

    /** Searches performed so far. */
    public long recipeLookups() {
        return recipeLookups;
    }

    public long stored() {
        return core.stored();
    }

    public long capacity() {
        return core.capacity();
    }

    public int patternMask() {
        return mask;
    }

    /** Game time of the most recent successful cycle, or {@link #NEVER}. */
    public long lastCraftTime() {
        return lastCraftTime;
    }

    /** Crafts finished over the trailing minute. */
    public int craftsPerMinute(long now) {
        // Turns game ticks into seconds at 20 ticks each. For example, now=1250 gives second 62,
        // and buckets stamped 3 through 62 are summed.
        long second = Math.floorDiv(now, 20);
        int sum = 0;
        for (int i = 0; i < secondStamp.length; i++) {
            long stamp = secondStamp[i];
            // The window is (second-60, second], so a stale bucket from a full minute ago is
            // ignored even if it was never overwritten.
            if (stamp > second - 60 && stamp <= second) sum += secondCounts[i];
        }
        return sum;
    }

    private void recordCrafts(long now, int count) {
        long second = Math.floorDiv(now, 20);
        // The bucket index is the second modulo 60. For example, second 62 uses slot 2, and if
        // that slot still holds second 2 it is reset before counting.
        int slot = (int) Math.floorMod(second, (long) secondStamp.length);
        if (secondStamp[slot] != second) {
            secondStamp[slot] = second;
            secondCounts[slot] = 0;
        }
        secondCounts[slot] += count;
    }

    public void setPatternCell(int cell, ItemStack ghost) {
        // Cell indices outside 0..8 are ignored.
        if (cell < 0 || cell >= PATTERN_CELLS) return;
        // Ghosts are stored as single items; an empty stack clears the cell. The write goes
        // through the pattern's setChanged, so the plan is invalidated.
        pattern.setItem(cell, ghost.isEmpty() ? ItemStack.EMPTY : ghost.copyWithCount(1));
    }

    public void clearPattern() {
        pattern.clearContent();
        // Calls patternChanged explicitly so the cache and mask reset no matter how clearContent
        // notifies.
        patternChanged();
    }

    private void patternChanged() {
        plan = null;
        recipeGeneration = -1;
        mask = maskOf(pattern);
        setChanged();
        sync();
    }

    static int maskOf(Container pattern) {
        int mask = 0;
        for (int i = 0; i < pattern.getContainerSize(); i++) {
            // Bit i is set for each filled cell i. For example, cells 0, 4 and 8 give 1+16+256 =
            // 273.
            if (!pattern.getItem(i).isEmpty()) mask |= 1 << i;
        }
        return mask;
    }

    private boolean patternEmpty() {
        return pattern.isEmpty();
    }

    /** The pattern as the CraftingInput shape the recipe system speaks: always the fixed 3×3. */
    CraftingInput patternInput() {
        List<ItemStack> items = new ArrayList<>(PATTERN_CELLS);
        // Copies keep recipe matching from altering the pattern's own stacks.
        for (int i = 0; i < PATTERN_CELLS; i++) items.add(pattern.getItem(i).copy());
        return CraftingInput.of(3, 3, items);
    }

    /** A resolved craft: the recipe, its result, the leftovers that cycle returns, and the whole bundle. */
    record Plan(RecipeHolder<CraftingRecipe> recipe, ItemStack result,
                List<ItemStack> leftovers, List<ItemStack> products) {}

    /** The current plan, or null when the recipe book has nothing for this pattern. */
    @Nullable Plan plan(ServerLevel level) {
        // Resolves only when the stored generation differs from CrafterRecipes.generation();
        // otherwise the cached plan, possibly null, is returned as is.
        int generation = CrafterRecipes.generation();
        if (recipeGeneration != generation) {
            plan = null;
            if (!patternEmpty()) {
                CraftingInput in = patternInput();
                RecipeHolder<CraftingRecipe> holder =
                        level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, in, level).orElse(null);
                ItemStack result = holder == null ? ItemStack.EMPTY : holder.value().assemble(in);
                if (holder != null && !result.isEmpty()) {
                    List<ItemStack> leftovers = new ArrayList<>();
                    for (ItemStack remainder : holder.value().getRemainingItems(in)) {
                        // Empty remainders are dropped, so leftovers lists only real container
                        // items.
                        if (!remainder.isEmpty()) leftovers.add(remainder.copy());
                    }
                    List<ItemStack> products = new ArrayList<>(leftovers.size() + 1);
                    products.add(result);
                    products.addAll(leftovers);
                    // Immutable copies, so callers of the plan cannot change the cached lists.
                    plan = new Plan(holder, result, List.copyOf(leftovers), List.copyOf(products));
                }
            }
            // The generation is stored even when nothing matched, so a failed lookup is not
            // repeated every tick. The lookup counter also rises for an empty pattern.
            recipeGeneration = generation;
            recipeLookups++;
        }
        return plan;
    }

    /** The remembered recipe for the pattern, or null. Cached; re-resolves only on a pattern/reload change. */
    public @Nullable RecipeHolder<CraftingRecipe> recipe(ServerLevel level) {
        Plan plan = plan(level);
        return plan == null ? null : plan.recipe();
    }

    /** What one craft yields right now — the recipe result, or EMPTY. */
    public ItemStack resultPreview(ServerLevel level) {
        Plan plan = plan(level);
        // Returns a copy so callers cannot change the cached result.
        return plan == null ? ItemStack.EMPTY : plan.result().copy();
    }

    private void sync() {
        // Only sends on the server and while the entity is still in the world.
        if (level instanceof ServerLevel server && !isRemoved()) {
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    @Override
    public long demand() {
        return core.demand();
    }

    @Override
    public void receive(long joules) {
        core.receive(joules);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState blockState, AtomicLatticeCrafterBlockEntity be) {
        if (!(level instanceof ServerLevel server)) return;
        // Power is offered first, then output is pushed, so space freed this tick is available to
        // the crafts that follow.
        GridService.offer(server, be);
        be.pushOutput(server);
        be.work(server);
        // The dirty flag gathers all state and pulse changes into at most one client update per
        // tick.
        if (be.dirty) {
            be.dirty = false;
            server.sendBlockUpdated(pos, blockState, blockState, Block.UPDATE_CLIENTS);
        }
    }

    // ---- The job ------------------------------------------------------------

    private void work(ServerLevel level) {
        int steps = overclock.steps();
        // Runs every tick before the pattern check, moving at most one input slot's stack toward
        // the output.
        purgeStale();
        if (patternEmpty()) {
            core.idle();
            setState(CrafterState.NO_PATTERN);
            return;
        }
        Plan plan = plan(level);
        if (plan == null) {
            core.idle();
            setState(CrafterState.NO_RECIPE);
            return;
        }
        List<ItemStack> products = plan.products();

        long now = level.getGameTime();
        int crafts = 0;
        CrafterState blocked = CrafterState.WORKING;
        // One recipe look-up per tick, not per cycle — and overclock repeats the cycle within it.
        for (int s = steps; s > 0; s--) {
            int done = 0;
            // Up to four crafts per step, paid for with a single unit of work.
            for (int c = 0; c < 4; c++) {
                if (!CrafterPattern.hasIngredients(pattern, input)) {
                    // A blocked reason is recorded only when the step has crafted nothing. Crafts
                    // from earlier steps still count, and the state ends as WORKING when any craft
                    // happened.
                    blocked = done == 0 ? CrafterState.MISSING : blocked;
                    break;
                }
                if (!fitsOutput(products)) {
                    blocked = done == 0 ? CrafterState.FULL : blocked;
                    break;
                }
                // Energy is drawn once per step, on its first craft, and only after ingredients
                // and output room are confirmed, so a blocked step costs nothing.
                if (done == 0 && !core.work()) {
                    blocked = CrafterState.UNPOWERED;
                    break;
                }
                CrafterPattern.consume(pattern, input);
                // Copies are added each craft because the plan's stacks are shared. fitsOutput has
                // just confirmed the whole bundle fits.
                for (ItemStack stack : products) output.addItem(stack.copy());
                done++;
            }
            // Example: 3 steps with ingredients for 7 crafts give 4, then 3, then a step that
            // stops on MISSING, for 7 crafts in total.
            if (done == 0) break;
            crafts += done;
        }
        if (crafts > 0) {
            crafted += crafts;
            recordCrafts(now, crafts);
            lastCraftTime = now;
            setState(CrafterState.WORKING);
            // Re-announce the (throttled) pulse so clients see the rate.
            if (SoundGap.due(lastPulseSync, now, 10)) {
                lastPulseSync = now;
                dirty = true;
            }
            if (SoundGap.due(lastCraftSound, now, 10)) {
                lastCraftSound = now;
                level.playSound(null, worldPosition, OukaSounds.MICRO_CRAFTER_CRAFT, SoundSource.BLOCKS,
                        0.5F, 0.95F + 0.1F * level.getRandom().nextFloat());
            }
        } else {
            // Any tick without a craft puts the core in idle and shows the reason from the last
            // step tried.
            core.idle();
            setState(blocked);
        }
    }

    /** Can the whole bundle of products land in the output right now? Judged on a copy, so nothing moves. */
    private boolean fitsOutput(List<ItemStack> stacks) {
        // Mirrors every output slot into trial, then adds the products in order, so an earlier
        // product's space counts against later ones.
        for (int i = 0; i < OUTPUT_SLOTS; i++) trial.setItem(i, output.getItem(i).copy());
        for (ItemStack stack : stacks) if (!trial.addItem(stack.copy()).isEmpty()) return false;
        return true;
    }

    /**
     * The quota made whole: clear anything no longer in the pattern, and — only when something arrived that the
     * pattern can't take — cap what a crammed slot holds. One slot per tick.
     */
    private void purgeStale() {
        // Finds the first input stack whose item no longer appears in the pattern and moves as
        // much as fits into the output.
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack stack = input.getItem(i);
            if (!stack.isEmpty() && CrafterPattern.cellsOf(pattern, stack) <= 0) {
                ItemStack left = output.addItem(stack.copy());
                // Writes back only when something actually moved; the remainder stays in the input
                // slot.
                if (left.getCount() != stack.getCount()) {
                    input.setItem(i, left.isEmpty() ? ItemStack.EMPTY : left);
                }
                // Returns even when the output could not take anything, so the quota pass waits
                // until no stale stacks remain.
                return;
            }
        }
        int over = overQuotaSlot();
        if (over >= 0) {
            ItemStack stack = input.getItem(over);
            ItemStack left = output.addItem(stack.copy());
            if (left.getCount() != stack.getCount()) {
                input.setItem(over, left.isEmpty() ? ItemStack.EMPTY : left);
            }
        }
    }

    /**
     * The smallest stack sitting over its proportional quota, or -1. Quota only kicks in once some arriving item
     * would redistribute the cells — otherwise a crafted-full slot would be shuffled for nothing.
     */
    private int overQuotaSlot() {
        java.util.List<ItemStack> kinds = CrafterPattern.kinds(pattern);
        boolean blocked = false;
        for (ItemStack kind : kinds) {
            // Triggers only if some pattern item still has quota room but no input slot can accept
            // it, meaning slots are clogged.
            blocked |= CrafterPattern.room(pattern, input, kind, INPUT_SLOTS) > 0 && !input.canAddItem(kind);
        }
        if (!blocked) return -1;
        int used = CrafterPattern.usedCells(pattern);
        for (ItemStack kind : kinds) {
            // Each kind gets a share of the 36 slots based on how many pattern cells it fills out
            // of all used cells.
            int quota = CrafterQuota.slots(INPUT_SLOTS, CrafterPattern.cellsOf(pattern, kind), used);
            int occupied = 0;
            int smallest = -1;
            for (int i = 0; i < INPUT_SLOTS; i++) {
                ItemStack stack = input.getItem(i);
                if (ItemStack.isSameItemSameComponents(stack, kind)) {
                    occupied++;
                    // Picks the slot with the smallest count of this kind; ties keep the lowest
                    // index. Moving the smallest stack frees a slot with the least shuffling.
                    if (smallest < 0 || stack.getCount() < input.getItem(smallest).getCount()) smallest = i;
                }
            }
            // Returns for the first kind, in kinds order, that occupies more slots than its quota.
            if (occupied > quota) return smallest;
        }
        return -1;
    }

    /** Drain the output face into whatever sits in front. */
    private void pushOutput(ServerLevel level) {
        // Skips the neighbour lookup when there is nothing to push.
        if (output.isEmpty()) return;
        Direction facing = facing();
        // A key change re-finds the face once.
        BlockPos front = worldPosition.relative(facing);
        // Compares against the current front and its opposite side, so rotating the block or
        // changing the neighbour rebuilds the face.
        if (frontFace == null || !frontFace.is(front, facing.getOpposite())) {
            frontFace = ItemMover.face(front, facing.getOpposite());
        }
        Storage<ItemVariant> into = frontFace.find(level, false);
        if (into == null || !into.supportsInsertion()) return;
        // The outer transaction is committed only if items moved; otherwise closing it rolls back.
        try (Transaction tx = Transaction.openOuter()) {
            // Accepts every item variant, capped at PUSH_PER_TICK per tick.
            if (ItemMover.move(outputPort, into, variant -> true,
                    AtomicLatticeCrafterTuning.PUSH_PER_TICK, tx, memory) > 0) tx.commit();
        }
    }

    private void setState(CrafterState next) {
        // Marks dirty only on a real change, so a steady state sends no updates.
        if (next != state) {
            state = next;
            dirty = true;
        }
    }

    // ---- Overclock (speed) ----------------------------------------------------

    @Override
    public Overclock overclock() {
        return overclock;
    }

    @Override
    public long baseDraw() {
        return DRAW;
    }

    @Override
    public void overclockChanged() {
        // Recomputes the core's per-tick draw from the base draw and current overclock, then saves
        // and syncs.
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
        sync();
    }

    // ---- GUI ----------------------------------------------------------------

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ouka.atomic_lattice_crafter");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The server-side menu is bound to this entity. getScreenOpeningData sends the position to
        // the client.
        return AtomicLatticeCrafterMenu.server(containerId, inventory, this);
    }

    /** One-line status: state, what it makes, pace, stored. */
    public Component status(ServerLevel level) {
        // Shows the nothing key when there is no plan; the rate is the trailing-minute craft
        // count.
        ItemStack result = resultPreview(level);
        Component makes = result.isEmpty()
                ? Component.translatable("ouka.molecular_micro_crafter.status.nothing")
                : result.getHoverName();
        return Component.translatable("ouka.atomic_lattice_crafter.status",
                Component.translatable(state.key()), makes,
                craftsPerMinute(level.getGameTime()), EnergyFormat.joules(core.stored()));
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState blockState) {
        super.preRemoveSideEffects(pos, blockState);
        if (!(level instanceof ServerLevel server)) return;
        // Drops only input and output contents. Pattern ghosts are not dropped.
        for (SimpleContainer container : new SimpleContainer[]{input, output}) {
            for (ItemStack stack : container.removeAllItems()) {
                if (!stack.isEmpty()) Containers.dropItemStack(server, pos.getX(), pos.getY(), pos.getZ(), stack);
            }
        }
    }

    // ---- Persistence & sync ---------------------------------------------------

    private static void saveSlots(ValueOutput output, String key, Container container) {
        ValueOutput.TypedOutputList<ItemStackWithSlot> list = output.list(key, ItemStackWithSlot.CODEC);
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            // Only non-empty slots are written, each with its index.
            if (!stack.isEmpty()) list.add(new ItemStackWithSlot(i, stack));
        }
    }

    private static void loadSlots(ValueInput input, String key, Container container) {
        NonNullList<ItemStack> items = NonNullList.withSize(container.getContainerSize(), ItemStack.EMPTY);
        for (ItemStackWithSlot entry : input.listOrEmpty(key, ItemStackWithSlot.CODEC)) {
            // Entries whose slot is out of range are skipped.
            if (entry.isValidInContainer(items.size())) items.set(entry.slot(), entry.stack());
        }
        // Every slot is set, so slots missing from the save are cleared. Pattern writes also go
        // through patternChanged.
        for (int i = 0; i < items.size(); i++) container.setItem(i, items.get(i));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        saveSlots(output, TAG_PATTERN, pattern);
        saveSlots(output, TAG_INPUT, input);
        saveSlots(output, TAG_OUTPUT, this.output);
        output.putLong(TAG_CRAFTED, crafted);
        output.putLong(TAG_ENERGY, core.stored());
        overclock.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        loadSlots(input, TAG_PATTERN, pattern);
        loadSlots(input, TAG_INPUT, this.input);
        loadSlots(input, TAG_OUTPUT, output);
        // Clamps a negative saved count to zero.
        crafted = Math.max(0, input.getLongOr(TAG_CRAFTED, 0));
        overclock.load(input);
        // The overclocked draw is restored before the stored energy is set.
        core.setDrawPerTick(overclock.draw(DRAW));
        core.setStored(input.getLongOr(TAG_ENERGY, 0));
        // These keys come only from the update tag. On a disk load they are absent, so state
        // starts at NO_PATTERN, the mask is computed from the pattern and the last craft time is
        // NEVER.
        state = CrafterState.byId(input.getIntOr(TAG_STATE, CrafterState.NO_PATTERN.ordinal()));
        mask = input.getIntOr(TAG_MASK, maskOf(pattern));
        lastCraftTime = input.getLongOr(TAG_LAST, NEVER);
        // Forces a fresh recipe lookup for the loaded pattern on the next plan() call.
        plan = null;
        recipeGeneration = -1;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the getUpdateTag payload.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends only display data, meaning state, mask, last craft time and overclock with its
        // boost; no item contents.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.putInt(TAG_STATE, state.ordinal());
        output.putInt(TAG_MASK, mask);
        output.putLong(TAG_LAST, lastCraftTime);
        overclock.save(output);
        overclock.saveBoost(output);
        return output.buildResult();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
