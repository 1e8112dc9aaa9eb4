/*
 * Runs a four-station assembly line that turns queued recipe jobs into products, drawing grid
 * energy and saving its whole state. Each server tick, serverTick caches the level, refreshes the
 * redstone pause, then calls advance up to the overclock's step count while core.work() returns
 * true. Every LAST successful steps, index flushes station LAST's product into the outputs, shifts
 * the stations forward, and startJob consumes inputs for the next job chosen by pick. The input
 * and output arrays are shared with Slots containers and Fabric storages, so menus and automation
 * change them directly and call changed(), which marks the entity for saving and pushes its full
 * saved state to nearby players.
 */
package com.ralvivio.v1.industry.assembly.cell;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.assembly.AssemblyNgQueue;
import com.ralvivio.v1.industry.assembly.AssemblyNgRecipes;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.Overclock;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.FilteringStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

// The cell: 27-slot inputs, 27-slot outputs, four stations in a line. A job started from
// the queue enters station 0; every LAST advances the line indexes, shifting each job one
// station forward, and the product at station LAST falls off the end into the outputs.
public class PrecisionAssemblyCellBlockEntity extends BlockEntity
        implements GridParticipant, Overclock.Holder, GeoBlockEntity,
        ExtendedMenuProvider<PrecisionAssemblyCellMenu.OpenData> {
    /**
     * Per-step energy cost, twice the tuning constant; it seeds MachineCore's draw, is the base
     * the overclock scales, and is what serverTick adds to energyUsed for each successful step,
     * whatever the overclock.
     */
    public static final long DRAW = PrecisionAssemblyCellTuning.DRAW_PER_TICK * 2L;
    /**
     * Index of the final station; with stations 0..3 it is also the number of steps between index
     * boundaries, since advance indexes when tickInIndex reaches it.
     */
    private static final int LAST = 3;
    private static final int INPUTS = 27;
    private static final int OUTPUTS = 27;
    /**
     * Cap for any input or output slot; limit() lowers it further for items whose own maximum
     * stack size is smaller.
     */
    private static final int SLOT_MAX = 64;

    /**
     * Save keys; the suffixed ones get a slot, station or queue position appended, e.g. in_0
     * through in_26, and queue_id_0 upward.
     */
    private static final String TAG_QUEUE_N = "queue_n";
    private static final String TAG_QUEUE_ID = "queue_id_";
    private static final String TAG_QUEUE_COUNT = "queue_count_";
    private static final String TAG_IN = "in_";
    private static final String TAG_OUT = "out_";
    private static final String TAG_STATION = "station_";
    private static final String TAG_SHOWN = "shown_";
    private static final String TAG_SMART = "smart";
    private static final String TAG_PAUSED = "paused";
    private static final String TAG_REDSTONE = "redstone_paused";
    private static final String TAG_RUNNING = "running";
    private static final String TAG_MADE = "made";
    private static final String TAG_ENERGY_USED = "energy_used";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_TICK = "tick_in_index";
    private static final String TAG_INDEXES = "indexes";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final PrecisionAssemblyCellMotion motion = new PrecisionAssemblyCellMotion();
    private final MachineCore core = new MachineCore(DRAW);
    private final Overclock overclock = new Overclock();
    private final AssemblyNgQueue<String> queue = new AssemblyNgQueue<>();
    /**
     * Passed to queue.pick; it defaults to true both here and when a save lacks the key.
     */
    private boolean smart = true;
    /**
     * Two pause sources: the menu sets manualPaused, serverTick refreshes redstonePaused from the
     * neighbour signal every tick, and paused is recomputed as their OR wherever either changes.
     */
    private boolean manualPaused;
    private boolean redstonePaused;
    private boolean paused;

    /**
     * The arrays never hold null: the constructor fills them with ItemStack.EMPTY and the loader
     * falls back to EMPTY for missing keys.
     */
    private final ItemStack[] inputs = new ItemStack[INPUTS];
    private final ItemStack[] outputs = new ItemStack[OUTPUTS];
    // 4 stations: stationShown[s] is the input shown while that station works; the live
    // job sits at stationResult[s] (EMPTY = idle). Station LAST's result is the finished
    // product waiting to flush to outputs.
    private final ItemStack[] stationResult = new ItemStack[4];
    private final ItemStack[] stationShown = new ItemStack[4];
    /**
     * Reusable per-slot buffers handed to recipe views: fillAvail writes each input slot's count
     * into avail, and after a successful view.take, take[k] is how many items startJob removes
     * from slot k; scratch is only passed through.
     */
    private final long[] avail = new long[INPUTS];
    private final long[] take = new long[INPUTS];
    private final long[] scratch = new long[INPUTS];
    private int tickInIndex; // 0..LAST-1; the line indexes when it reaches LAST

    /**
     * Counts index boundaries, bumped even when no product left the line; made counts only
     * products actually flushed to outputs.
     */
    private long indexes;
    private boolean running;
    private long made;
    private long energyUsed;
    /**
     * Set once contents are dropped, so a second removal callback cannot pop them again.
     */
    private boolean dropped;
    /**
     * Cached by serverTick; it stays null until the first server tick, so pick and insertByHand do
     * nothing before then.
     */
    private @Nullable ServerLevel server;

    // Item ports: inputs accept only items a queued recipe uses; outputs only extract.
    private final Container inputSlots = new Slots(inputs, this::changed);
    /**
     * Both containers wrap the cell's own arrays, so anything written through them is the cell's
     * state at once, and their mutators call changed().
     */
    private final Container outputSlots = new Slots(outputs, this::changed);
    /**
     * Fabric insertion wraps the input container: it is refused off a server level or for items no
     * queued recipe uses, and extraction is always refused, so pipes can only feed inputs.
     */
    private final Storage<ItemVariant> inputPort = new FilteringStorage<>(
            (Storage<ItemVariant>) ContainerStorage.of(inputSlots, null)) {
                @Override protected boolean canInsert(ItemVariant resource) {
                    return PrecisionAssemblyCellBlockEntity.this.level instanceof ServerLevel w
                            && accepts(w, resource.toStack());
                }
                @Override protected boolean canExtract(ItemVariant resource) { return false; }
            };
    public Storage<ItemVariant> inputPort() { return inputPort; }
    /**
     * Outputs expose extraction only; extractOnlyOf rejects every insertion.
     */
    private final Storage<ItemVariant> outputPort = FilteringStorage.extractOnlyOf(
            (Storage<ItemVariant>) ContainerStorage.of(outputSlots, null));
    public Storage<ItemVariant> outputPort() { return outputPort; }

    // A plain indexed container backed by the cell's own array (the cell owns persistence).
    static final class Slots implements Container {
        /**
         * The same array instance as the cell field, not a copy.
         */
        private final ItemStack[] stacks;
        private final Runnable changed;
        Slots(ItemStack[] stacks, Runnable changed) { this.stacks = stacks; this.changed = changed; }
        @Override public int getContainerSize() { return stacks.length; }
        @Override public boolean isEmpty() {
            for (var s : stacks) if (!s.isEmpty()) return false;
            return true;
        }
        @Override public ItemStack getItem(int slot) { return stacks[slot]; }
        /**
         * split takes up to amount from the held stack; a slot left empty is reset to
         * ItemStack.EMPTY before notifying.
         */
        @Override public ItemStack removeItem(int slot, int amount) {
            ItemStack held = stacks[slot];
            if (held.isEmpty() || amount <= 0) return ItemStack.EMPTY;
            ItemStack out = held.split(amount);
            if (held.isEmpty()) stacks[slot] = ItemStack.EMPTY;
            changed.run();
            return out;
        }
        @Override public ItemStack removeItemNoUpdate(int slot) {
            ItemStack out = stacks[slot];
            stacks[slot] = ItemStack.EMPTY;
            return out;
        }
        /**
         * Empty stacks are normalised to the shared EMPTY instance so the cell's isEmpty checks
         * and saving see one value.
         */
        @Override public void setItem(int slot, ItemStack stack) {
            stacks[slot] = stack.isEmpty() ? ItemStack.EMPTY : stack;
            changed.run();
        }
        @Override public int getMaxStackSize() { return SLOT_MAX; }
        @Override public void setChanged() { changed.run(); }
        @Override public boolean stillValid(Player player) { return true; }
        @Override public void clearContent() {
            for (int i = 0; i < stacks.length; i++) stacks[i] = ItemStack.EMPTY;
            changed.run();
        }
    }

    /**
     * Filling every slot and station with EMPTY up front lets the rest of the code call isEmpty
     * without null checks.
     */
    public PrecisionAssemblyCellBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.PRECISION_ASSEMBLY_CELL, pos, state);
        for (int i = 0; i < INPUTS; i++) inputs[i] = ItemStack.EMPTY;
        for (int i = 0; i < OUTPUTS; i++) outputs[i] = ItemStack.EMPTY;
        for (int s = 0; s < 4; s++) { stationResult[s] = ItemStack.EMPTY; stationShown[s] = ItemStack.EMPTY; }
    }

    // ---- inventory --------------------------------------------------------------------

    private static int limit(ItemStack stack) { return Math.min(SLOT_MAX, stack.getMaxStackSize()); }

    /**
     * True when any queued recipe uses the stack; an empty queue or an empty stack accepts
     * nothing, and ids that no longer resolve to a recipe are skipped.
     */
    public boolean accepts(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < queue.size(); i++) {
            AssemblyNgRecipes.View view = AssemblyNgRecipes.byId(level, queue.get(i).recipe());
            if (view != null && view.uses(stack)) return true;
        }
        return false;
    }

    /**
     * Puts up to amount copies of stack into inputs and returns how many went in; the passed stack
     * is not changed and the caller keeps the rest. Matching partial stacks are topped up first,
     * then empty slots take new stacks of at most limit(stack). For example with a 64 limit, one
     * slot at 60 and amount 10, the first pass adds 4 and the second puts 6 in the first empty
     * slot, returning 10. The recipe filter in accepts is not consulted here.
     */
    public int insert(ItemStack stack, int amount) {
        if (stack.isEmpty() || amount <= 0) return 0;
        int left = amount;
        int moved = 0;
        int max = limit(stack);
        for (int k = 0; k < INPUTS && left > 0; k++) {
            ItemStack slot = inputs[k];
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < max) {
                int n = Math.min(max - slot.getCount(), left);
                slot.grow(n);
                left -= n;
                moved += n;
            }
        }
        for (int k = 0; k < INPUTS && left > 0; k++) {
            if (inputs[k].isEmpty()) {
                int n = Math.min(max, left);
                inputs[k] = stack.copyWithCount(n);
                left -= n;
                moved += n;
            }
        }
        if (moved > 0) changed();
        return moved;
    }

    /**
     * Hand insertion applies the recipe filter that insert skips and offers the whole held count;
     * the return value tells the caller how many to remove from the hand.
     */
    public int insertByHand(ItemStack held) {
        if (server == null || held.isEmpty() || !accepts(server, held)) return 0;
        return insert(held, held.getCount());
    }

    public ItemStack input(int slot) { return inputs[slot]; }
    public ItemStack[] inputs() { return inputs; }

    public ItemStack output(int slot) { return outputs[slot]; }
    public ItemStack[] outputs() { return outputs; }

    /**
     * Hands back the stored stack itself and clears the slot; an out-of-range or empty slot gives
     * EMPTY without notifying.
     */
    public ItemStack takeOutput(int slot) {
        if (slot < 0 || slot >= OUTPUTS || outputs[slot].isEmpty()) return ItemStack.EMPTY;
        ItemStack out = outputs[slot];
        outputs[slot] = ItemStack.EMPTY;
        changed();
        return out;
    }

    /**
     * Collects every non-empty output in slot order, clears those slots, and notifies only when
     * something was taken.
     */
    public List<ItemStack> takeAllOutput() {
        List<ItemStack> taken = new ArrayList<>();
        for (int k = 0; k < OUTPUTS; k++) {
            if (!outputs[k].isEmpty()) {
                taken.add(outputs[k]);
                outputs[k] = ItemStack.EMPTY;
            }
        }
        if (!taken.isEmpty()) changed();
        return taken;
    }

    /**
     * Merges stack into outputs, shrinking the passed stack as it goes, and returns true only once
     * all of it is placed. For example with a slot holding 60 of the same item and a stack of 10,
     * the first pass grows the slot to 64 and leaves 6, which the second pass copies into the
     * first empty slot. If no empty slot remains it returns false with the remainder left on the
     * caller's stack.
     */
    private boolean addOutput(ItemStack stack) {
        int max = limit(stack);
        for (int k = 0; k < OUTPUTS; k++) {
            ItemStack slot = outputs[k];
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < max) {
                // Only as much as fits is added to each partial stack. The rest of the stack
                // is carried on to the next slot.
                int n = Math.min(max - slot.getCount(), stack.getCount());
                slot.grow(n);
                stack.shrink(n);
                if (stack.isEmpty()) return true;
            }
        }
        for (int k = 0; k < OUTPUTS; k++) {
            if (outputs[k].isEmpty()) {
                outputs[k] = stack.copy();
                return true;
            }
        }
        return false;
    }

    /**
     * Used by stepPossible so the line does not step into a boundary when no output slot can take
     * any of the product.
     */
    private boolean hasOutputRoom(ItemStack stack) {
        int max = limit(stack);
        for (int k = 0; k < OUTPUTS; k++) {
            ItemStack slot = outputs[k];
            // This only asks whether at least one item fits. addOutput places what fits and keeps
            // the rest on the given stack.
            if (slot.isEmpty() || (ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < max)) {
                return true;
            }
        }
        return false;
    }

    // ---- queue ------------------------------------------------------------------------

    public List<String> queueIds() {
        // Recipe ids in queue order, one per entry, without their remaining counts.
        List<String> ids = new ArrayList<>(queue.size());
        for (int i = 0; i < queue.size(); i++) ids.add(queue.get(i).recipe());
        return ids;
    }

    public AssemblyNgQueue<String> queue() { return queue; }

    /**
     * These queue edits delegate to AssemblyNgQueue and sync clients only when the queue reports a
     * change.
     */
    public boolean enqueue(String id, int count) {
        boolean ok = queue.add(id, count);
        if (ok) changed();
        return ok;
    }

    public boolean dequeue(int index) {
        boolean ok = queue.remove(index);
        if (ok) changed();
        return ok;
    }

    public boolean moveToFront(int index) {
        boolean ok = queue.moveToFront(index);
        if (ok) changed();
        return ok;
    }

    public boolean smart() { return smart; }

    /**
     * The new flag takes effect the next time pick runs.
     */
    public void setSmart(boolean smart) {
        this.smart = smart;
        changed();
    }

    public boolean paused() { return paused; }

    /**
     * Only the manual half comes from the menu; a redstone pause still holds when this is set
     * false.
     */
    public void setPaused(boolean paused) {
        this.manualPaused = paused;
        this.paused = paused || redstonePaused;
        changed();
    }

    /**
     * Returns a queue index whose recipe the current inputs can cover, or a negative value for
     * none. A null level, a pause or an empty queue gives -1 at once; otherwise avail is refreshed
     * and queue.pick tests entries, using the smart flag, against view.covers, treating an id that
     * no longer resolves as not coverable.
     */
    private int pick() {
        if (server == null || paused || queue.isEmpty()) return -1;
        fillAvail();
        return queue.pick(smart, id -> {
            AssemblyNgRecipes.View view = AssemblyNgRecipes.byId(server, id);
            return view != null && view.covers(inputs, avail, take, scratch);
        });
    }

    /**
     * Snapshots slot counts into avail, 0 for empty slots, so recipe views work on counts rather
     * than stacks.
     */
    private void fillAvail() {
        for (int k = 0; k < INPUTS; k++) avail[k] = inputs[k].isEmpty() ? 0 : inputs[k].getCount();
    }

    /**
     * Needs server to be non-null, which holds because it runs only after pick returned an index.
     * A missing recipe or a refused view.take returns false before inputs or the queue are
     * touched; otherwise each slot shrinks by take[k], one unit of the first consumed item becomes
     * the display stack, the queue entry is consumed, and a fresh product fills station 0, which
     * index has just cleared.
     */
    private boolean startJob(int index) {
        AssemblyNgRecipes.View view = AssemblyNgRecipes.byId(server, queue.get(index).recipe());
        if (view == null) return false;
        fillAvail();
        if (!view.take(inputs, avail, take, scratch)) return false;
        ItemStack shown = ItemStack.EMPTY;
        for (int k = 0; k < INPUTS; k++) {
            if (take[k] <= 0) continue;
            if (shown.isEmpty()) shown = inputs[k].copyWithCount(1);
            inputs[k].shrink((int) take[k]);
            if (inputs[k].isEmpty()) inputs[k] = ItemStack.EMPTY;
        }
        queue.consume(index);
        // The job enters station 0.
        stationShown[0] = shown;
        stationResult[0] = view.result().create();
        return true;
    }

    // ---- streaming index --------------------------------------------------------------

    // Can the line advance this tick? Steps that don't index always can; the step that
    // indexes needs output room for the finished product at station LAST.
    private boolean stepPossible() {
        // With LAST 3, tickInIndex 0 or 1 steps freely; at 2 the next step is the boundary and
        // needs an empty station LAST or room for its product.
        if (tickInIndex + 1 < LAST) return true;
        return stationResult[LAST].isEmpty() || hasOutputRoom(stationResult[LAST]);
    }

    // The index boundary: the finished job (station LAST) flushes to outputs, the line
    // shifts forward, freeing station 0, and a new job starts from the queue if one fits.
    private boolean index() {
        // The product must land in outputs before the shift. If not all of it fits, the line does
        // not shift and the rest stays at station LAST.
        if (!stationResult[LAST].isEmpty()) {
            // On failure the partly flushed stack stays at station LAST and changed() syncs its
            // reduced count; made, the shift and indexes are left alone so the boundary is
            // retried.
            if (!addOutput(stationResult[LAST])) {
                changed();
                return false;
            }
            made++;
        }
        // Shifting from the end backwards moves each job before its slot is overwritten; going
        // forward would copy station 0 into every station. For example jobs A at 0 and B at 1 end
        // up with A at 1, B at 2 and station 0 free.
        for (int s = LAST; s > 0; s--) {
            stationResult[s] = stationResult[s - 1];
            stationShown[s] = stationShown[s - 1];
        }
        stationResult[0] = ItemStack.EMPTY;
        stationShown[0] = ItemStack.EMPTY;
        // A new job is pulled only here, so at most one job enters per boundary; if none fits,
        // station 0 stays empty and the gap travels down the line.
        int next = pick();
        if (next >= 0) startJob(next);
        indexes++;
        return true;
    }

    // Advance the whole streaming line one step.
    private boolean advance() {
        // Trace with LAST 3: tickInIndex goes 0 to 1 to 2, and the third step reaches 3, runs
        // index and resets to 0, so each job moves one station per three successful steps. A
        // failed index leaves the counter at LAST-1, so the next step retries the boundary.
        if (!stepPossible()) return false;
        tickInIndex++;
        if (tickInIndex >= LAST) {
            if (!index()) {
                tickInIndex = LAST - 1;
                return false;
            }
            tickInIndex = 0;
            changed();
        }
        return true;
    }

    /**
     * Checks station LAST too, so the line keeps stepping to flush jobs already loaded after the
     * queue runs dry.
     */
    private boolean anyLoaded() {
        for (int s = 0; s < 4; s++) if (!stationResult[s].isEmpty()) return true;
        return false;
    }

    // ---- menu -------------------------------------------------------------------------

    @Override
    public PrecisionAssemblyCellMenu.OpenData getScreenOpeningData(ServerPlayer player) {
        // Lists recipes in the order AssemblyNgRecipes.sorted gives, capped at 512, each as id,
        // item description key and item registry key; off a server level the list is empty.
        List<PrecisionAssemblyCellMenu.Recipe> recipes = new ArrayList<>();
        if (level instanceof ServerLevel server) {
            for (AssemblyNgRecipes.View view : AssemblyNgRecipes.sorted(server)) {
                if (recipes.size() >= 512) break;
                Item item = view.result().create().getItem();
                recipes.add(new PrecisionAssemblyCellMenu.Recipe(view.id(),
                        item.getDescriptionId(), BuiltInRegistries.ITEM.getKey(item).toString()));
            }
        }
        return new PrecisionAssemblyCellMenu.OpenData(worldPosition, recipes);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ouka.precision_assembly_cell");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // getScreenOpeningData never reads its player argument, so null is passed here.
        return new PrecisionAssemblyCellMenu(containerId, inventory, getScreenOpeningData(null));
    }

    // ---- accessors --------------------------------------------------------------------

    public Direction facing() {
        // Reads the FACING property, so the current block state must carry it.
        return getBlockState().getValue(PrecisionAssemblyCellBlock.FACING);
    }

    public boolean running() { return running; }

    public long made() { return made; }

    public long energyUsed() { return energyUsed; }

    public long stored() { return core.stored(); }

    // Station s's live job (EMPTY = idle).
    public ItemStack stationResult(int station) { return stationResult[station]; }

    // The input shown on station s while it works.
    public ItemStack stationShown(int station) { return stationShown[station]; }

    public long indexes() { return indexes; }

    @Override
    public Overclock overclock() { return overclock; }

    @Override
    public long baseDraw() { return DRAW; }

    @Override
    public void overclockChanged() {
        // Rebuilds the core's per-tick draw from the overclock with DRAW as base, then syncs
        // clients.
        core.setDrawPerTick(overclock.draw(DRAW));
        changed();
    }

    // ---- GridParticipant -----------------------------------------------------------------

    @Override
    public BlockPos gridPos() { return worldPosition; }

    /**
     * Demand and delivered energy go straight to MachineCore; serverTick offers the cell to
     * GridService each tick.
     */
    @Override
    public long demand() { return core.demand(); }

    @Override
    public void receive(long joules) { core.receive(joules); }

    /**
     * Order matters: server is cached before pick can run, and the pause flags are refreshed
     * before busy is computed. The loop runs at most overclock.steps() times, stops once the line
     * cannot step or core.work() returns false, and adds DRAW to energyUsed only for steps that
     * advanced. With no successful step the core is told to idle, and a change in running triggers
     * a sync so clients see the line start or stop.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, PrecisionAssemblyCellBlockEntity be) {
        if (!(level instanceof ServerLevel server)) return;
        be.server = server;
        GridService.offer(server, be);
        boolean was = be.running;
        be.redstonePaused = server.hasNeighborSignal(pos);
        be.paused = be.manualPaused || be.redstonePaused;
        // Work while not paused and any station is loaded or a queued job can start.
        boolean busy = !be.paused && (be.anyLoaded() || be.pick() >= 0);
        boolean ran = false;
        if (busy) {
            for (int n = be.overclock.steps(); n > 0 && be.stepPossible(); n--) {
                if (!be.core.work()) break;
                if (be.advance()) {
                    ran = true;
                    be.energyUsed += DRAW;
                }
            }
        }
        if (!ran) be.core.idle();
        be.running = ran;
        if (be.running != was) be.changed();
    }

    // ---- persistence ------------------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        // The queue is written as a count plus per-position id and remaining-count keys so the
        // loader can rebuild it in order.
        super.saveAdditional(output);
        output.putInt(TAG_QUEUE_N, queue.size());
        for (int k = 0; k < queue.size(); k++) {
            output.putString(TAG_QUEUE_ID + k, queue.get(k).recipe());
            output.putInt(TAG_QUEUE_COUNT + k, queue.get(k).remaining());
        }
        // OPTIONAL_CODEC lets empty stacks be written too, so every slot and station key exists
        // after a save.
        for (int k = 0; k < INPUTS; k++) output.store(TAG_IN + k, ItemStack.OPTIONAL_CODEC, inputs[k]);
        for (int k = 0; k < OUTPUTS; k++) output.store(TAG_OUT + k, ItemStack.OPTIONAL_CODEC, outputs[k]);
        for (int s = 0; s < 4; s++) {
            output.store(TAG_STATION + s, ItemStack.OPTIONAL_CODEC, stationResult[s]);
            output.store(TAG_SHOWN + s, ItemStack.OPTIONAL_CODEC, stationShown[s]);
        }
        overclock.save(output);
        output.putBoolean(TAG_SMART, smart);
        output.putBoolean(TAG_PAUSED, manualPaused);
        output.putBoolean(TAG_REDSTONE, redstonePaused);
        output.putBoolean(TAG_RUNNING, running);
        output.putLong(TAG_MADE, made);
        output.putLong(TAG_ENERGY_USED, energyUsed);
        // Stored energy is saved from the core; the draw rate is not, since it is rebuilt from the
        // overclock on load.
        output.putLong(TAG_ENERGY, core.stored());
        output.putInt(TAG_TICK, tickInIndex);
        output.putLong(TAG_INDEXES, indexes);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Entries missing from the save default to an empty id and a count of 1; the rebuilt list
        // then replaces the queue through queue.load.
        List<AssemblyNgQueue.Entry<String>> entries = new ArrayList<>();
        int n = input.getIntOr(TAG_QUEUE_N, 0);
        for (int k = 0; k < n; k++) {
            entries.add(new AssemblyNgQueue.Entry<>(
                    input.getStringOr(TAG_QUEUE_ID + k, ""),
                    input.getIntOr(TAG_QUEUE_COUNT + k, 1)));
        }
        queue.load(entries);
        for (int k = 0; k < INPUTS; k++) inputs[k] = input.read(TAG_IN + k, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        for (int k = 0; k < OUTPUTS; k++) outputs[k] = input.read(TAG_OUT + k, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        for (int s = 0; s < 4; s++) {
            stationResult[s] = input.read(TAG_STATION + s, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
            stationShown[s] = input.read(TAG_SHOWN + s, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        }
        // The overclock must load before the draw is derived from it; stored energy is restored
        // after that.
        overclock.load(input);
        core.setDrawPerTick(overclock.draw(DRAW));
        core.setStored(input.getLongOr(TAG_ENERGY, 0));
        smart = input.getBooleanOr(TAG_SMART, true);
        manualPaused = input.getBooleanOr(TAG_PAUSED, false);
        redstonePaused = input.getBooleanOr(TAG_REDSTONE, false);
        paused = manualPaused || redstonePaused;
        // running only feeds display until the next server tick recomputes it.
        running = input.getBooleanOr(TAG_RUNNING, false);
        // Counters are clamped to be non-negative and tickInIndex to 0..LAST-1, so a loaded line
        // never starts on or past a boundary.
        made = Math.max(0, input.getLongOr(TAG_MADE, 0));
        energyUsed = Math.max(0, input.getLongOr(TAG_ENERGY_USED, 0));
        tickInIndex = Math.clamp(input.getIntOr(TAG_TICK, 0), 0, LAST - 1);
        indexes = Math.max(0, input.getLongOr(TAG_INDEXES, 0));
    }

    /**
     * State changes funnel here: it marks the entity for saving, flags a client block update, and
     * sends the full data packet directly to each player within 96 blocks, comparing squared
     * distance from the block centre with 96 squared, 9216.
     */
    private void changed() {
        setChanged();
        if (level instanceof ServerLevel server) {
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            Packet<ClientGamePacketListener> packet = ClientboundBlockEntityDataPacket.create(this);
            double range = 96.0 * 96.0;
            for (ServerPlayer player : server.players()) {
                if (player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                        worldPosition.getZ() + 0.5) <= range) {
                    player.connection.send(packet);
                }
            }
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // The dropped flag makes the drops happen at most once, and only on a server level.
        if (dropped || !(level instanceof ServerLevel server)) return;
        dropped = true;
        // Copies of inputs, outputs and every station's job are dropped, then the cell item
        // itself; stationShown holds only a display copy of already consumed input, so it is not
        // dropped.
        for (ItemStack stack : inputs) if (!stack.isEmpty()) Block.popResource(server, pos, stack.copy());
        for (ItemStack stack : outputs) if (!stack.isEmpty()) Block.popResource(server, pos, stack.copy());
        for (int s = 0; s < 4; s++) {
            if (!stationResult[s].isEmpty()) Block.popResource(server, pos, stationResult[s].copy());
        }
        Block.popResource(server, pos, new ItemStack(OukaItems.PRECISION_ASSEMBLY_CELL));
    }

    // ---- client -----------------------------------------------------------------------

    public PrecisionAssemblyCellMotion motion() { return motion; }

    // Animation speed: the overclock's speed while running, 0 when idle.
    public double targetSpeed() { return running ? overclock.speed() : 0.0; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No automatic controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Both the packet and the tag carry the full saved state, queue and slots included, which
        // is what changed() sends and clients load.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }
}
