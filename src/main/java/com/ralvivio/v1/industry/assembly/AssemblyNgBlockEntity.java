/*
 * Runs a two-lane assembly machine on the server. Ingredients are pulled from inventories behind
 * the first station, or shift-inserted by hand, into sixteen item bays. Each tick both lanes step
 * their jobs through the stations, start queued recipes the bays cover, and emit results into one
 * shared output buffer that is pushed into the inventory past the end of the line. The two lane
 * floors share the queue, the bays, the output and the transient chosen index, so canStart must
 * run pickNow before start reads that index. Disk state goes through
 * saveAdditional/loadAdditional, while getUpdateTag sends a smaller snapshot that loadAdditional
 * reads back into the shown* view model on the client.
 */
package com.ralvivio.v1.industry.assembly;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.Overclock;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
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
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The Assembly Lines server state: queue + two parallel lines + bays. */
public class AssemblyNgBlockEntity extends BlockEntity
        implements GridParticipant, Overclock.Holder, GeoBlockEntity,
        ExtendedMenuProvider<AssemblyNgMenu.OpenData> {

    /** J/tick the machine draws: the base draw × 2 for the two parallel lines. */
    public static final long DRAW = AssemblyNgTuning.NG_DRAW * 2;
    /**
     * Number of bays. Each bay holds one item kind, matched by item plus components.
     */
    public static final int KINDS = 16;
    /**
     * 4096 items per bay kind; room() and insert() never let a bay exceed it.
     */
    public static final long KIND_CAP = 64L * 64L; // 64 stacks per kind
    /**
     * pullInputs runs only on game ticks divisible by this, so every fourth tick.
     */
    private static final int PULL_EVERY = 4;

    /** Recent produce timestamps kept on the server (short rolling window). */
    public static final int RECENT = 10;
    /** Per-minute rate window in gameplay ticks (= 60s). */
    public static final long MINUTE_TICKS = 1_200L;

    // --- the queue (multi-recipe selector) ---
    private static final String TAG_QUEUE_N = "queue_n";
    /**
     * Suffixed with the queue index, e.g. queue_id_0 and queue_count_0 describe the head entry.
     */
    private static final String TAG_QUEUE_ID = "queue_id_";
    private static final String TAG_QUEUE_COUNT = "queue_count_";

    // --- bay contents ---
    private static final String TAG_KIND = "kind_";
    /**
     * Suffixed with the bay index 0..15, giving kind_3 and kind_count_3 for bay 3.
     */
    private static final String TAG_KIND_COUNT = "kind_count_";
    // --- output inventory ---
    private static final String TAG_OUT_N = "out_n";
    /**
     * Suffixed with the output list index; out_n stores how many entries follow.
     */
    private static final String TAG_OUT = "out_";

    // --- the lines & settings ---
    private static final String TAG_LANE = "lane_";
    // phase / station_i / carried / ejected / started / pressed_before /
    // pressed_now are keyed `lane_<i>_<field>` via the building helpers.
    private static final String TAG_LANE_PHASE = "phase";
    /**
     * Suffixed with the station number 0..7 after the lane prefix, e.g. lane_1_station_3.
     */
    private static final String TAG_LANE_STATION = "station_";
    private static final String TAG_LANE_CARRIED = "carried";
    private static final String TAG_LANE_EJECTED = "ejected";
    private static final String TAG_LANE_STARTED = "started";
    private static final String TAG_LANE_PRESSED_BEFORE = "pressed_before";
    private static final String TAG_LANE_PRESSED_NOW = "pressed_now";
    private static final String TAG_SMART = "smart";
    private static final String TAG_PAUSED = "paused";
    /**
     * Written only by getUpdateTag, so a load from disk reads the default false.
     */
    private static final String TAG_RUNNING = "running";
    /**
     * Like running, only the update tag carries this; on the server each tick recomputes it from
     * the neighbour signal anyway.
     */
    private static final String TAG_REDSTONE = "redstone_paused";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_MADE = "made";
    private static final String TAG_ENERGY_USED = "energy_used";
    private static final String TAG_RECENT_N = "recent_n";
    private static final String TAG_BATCH_QUEUED = "batch_queued";
    /**
     * Only the update tag carries this; the client cannot recompute it because batch_start is not
     * sent.
     */
    private static final String TAG_BATCH_DONE = "batch_done";
    private static final String TAG_BATCH_START = "batch_start";
    private static final String TAG_RECENT = "recent_";

    // Client view model of the current batch and the recent completions, read
    // back from the update tag in loadAdditional.
    private int shownBatchQueued;
    private int shownBatchDone;
    private final long[] shownRecent = new long[RECENT];
    private int shownRecentCount;

    public int shownBatchQueued() { return shownBatchQueued; }
    public int shownBatchDone()   { return shownBatchDone; }
    /**
     * Returns the live array; only the first shownRecentCount slots come from the latest update
     * tag.
     */
    public long[] shownRecentTimes() { return shownRecent; }
    public int shownRecentCount() { return shownRecentCount; }

    /** How many completions landed within the last {@link #MINUTE_TICKS} as of
     *  gameTime {@code now} — the per-minute read the client side-panel shows.
     *  The recent ring only ever holds the newest {@link #RECENT} stamps, so the
     *  count is taken over ALL of it (a busy line stamps more than RECENT inside
     *  one window, in which case this caps at RECENT).
     *  Future stamps (a world time jump) are excluded. */
    public int shownPerMinute(long now) {
        int n = 0;
        for (int i = 0; i < shownRecentCount; i++) {
            long t = shownRecent[i];
            // Example: now=5000 with stamps 3700, 3900, 4500, 5100 counts 3900 (age 1100) and
            // 4500; 3700 (age 1300) is too old and 5100 lies in the future, so the result is 2.
            if (t <= now && (now - t) <= MINUTE_TICKS) n++;
        }
        return n;
    }

    /**
     * GeckoLib instance cache bound to this block entity; returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    // Client-side press-animation keyframe state.
    private final AssemblyNgClientMotion motion = new AssemblyNgClientMotion();

    /**
     * Starts at the base draw; overclockChanged and loadAdditional replace it with
     * overclock.draw(DRAW).
     */
    private final MachineCore core = new MachineCore(DRAW);
    private final Overclock overclock = new Overclock();
    /**
     * Recipe ids with remaining counts. Both floors pick from and consume this one queue.
     */
    private final AssemblyNgQueue<String> queue = new AssemblyNgQueue<>();

    /**
     * Passed straight to queue.pick as its first argument; loadAdditional also defaults it to
     * true.
     */
    private boolean smart = true;
    private boolean manualPaused;  // the player's pause switch
    private boolean redstonePaused; // gated by a neighbour signal
    /**
     * Recomputed every server tick and in setPaused; after a load it is just manualPaused until
     * the next tick adds the redstone state.
     */
    private boolean paused;         // effective = manualPaused || redstonePaused

    /**
     * Each bay keeps a one-item template, and kindCount holds the real amount. ItemStack.EMPTY
     * marks a free bay, and the constructor fills all slots with it so none is null.
     */
    private final ItemStack[] kinds = new ItemStack[KINDS];
    private final long[] kindCount = new long[KINDS];
    /**
     * Work buffers handed to the recipe views' covers/take; after take, scratchTake is read to
     * find which bays were drawn from.
     */
    private final long[] scratchAvail = new long[KINDS];
    private final long[] scratchTake = new long[KINDS];
    private final long[] scratchWork = new long[KINDS];
    /**
     * Completed results. outputTakes caps the number of stacks, not items, at 64.
     */
    private final List<ItemStack> output = new ArrayList<>();

    /**
     * Lane i is always stepped with floor i, and both use the same timing.
     */
    private final List<AssemblyLine<AssemblyNgJob>> lanes =
            List.of(new AssemblyLine<>(AssemblyNgTuning.NG_TIMING),
                    new AssemblyLine<>(AssemblyNgTuning.NG_TIMING));
    private final List<LaneFloor> floors = List.of(new LaneFloor(), new LaneFloor());

    /**
     * Set at the start of every serverTick. Until then pickNow, anyStartable and insertByHand all
     * do nothing.
     */
    private ServerLevel server;
    /** Transient: the queue index the floor picked for the next start; not saved. */
    private int chosen = -1;
    private boolean running;
    /**
     * Smoothed 0..1 activity value updated each tick in serverTick.
     */
    private float load;

    // Baseline of `made` and the target count for the current batch.
    private long batchStartMade;
    /**
     * Target of the live batch; batchDone caps its count at this value.
     */
    private int batchQueued;

    // Client-synced cumulative + recent-times (flushed to update tags, reloaded on
    // the client so the screen can read a per-minute rate + 10 rows).
    private long made;
    private long energyUsed;
    private final long[] recent = new long[RECENT];
    /**
     * recentNext is the next ring slot to overwrite. recentCount saturates at RECENT once the ring
     * is full.
     */
    private int recentNext;
    private int recentCount;

    public AssemblyNgBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.ASSEMBLY_LINE_NG, pos, state);
        for (int k = 0; k < KINDS; k++) kinds[k] = ItemStack.EMPTY;
    }

    /** Floor ↔ the queue: start the CHOSEN recipe's facets, emit into the shared
     *  output inventory. Per-lane floor, shared queue + output. */
    private final class LaneFloor implements AssemblyLine.Floor<AssemblyNgJob> {
        /**
         * Has a side effect: it sets the shared chosen index that start() reads, so start must
         * follow a canStart on the same floor.
         */
        @Override public boolean canStart() {
            pickNow();
            return chosen >= 0;
        }

        private void pickNow() {
            // Reset first so a paused or pre-tick call leaves no stale choice from an earlier
            // probe.
            chosen = -1;
            if (server == null || paused) return;
            // The predicate accepts a queued recipe only when its view exists and covers the
            // current bay contents. Any negative result counts as nothing startable.
            chosen = queue.pick(smart, id -> {
                AssemblyNgRecipes.View v = AssemblyNgRecipes.byId(server, id);
                return v != null && v.covers(kinds, kindCount, scratchTake, scratchWork);
            });
        }

        @Override public AssemblyNgJob start() {
            String id = queue.get(chosen).recipe();
            AssemblyNgRecipes.View view = AssemblyNgRecipes.byId(server, id);
            // If the recipe is gone or the bays no longer cover it, an empty job is returned and
            // the queue entry is not consumed.
            if (view == null || !view.take(kinds, kindCount, scratchTake, scratchWork)) {
                return new AssemblyNgJob(ItemStack.EMPTY, ItemStack.EMPTY);
            }
            // The job shows the first kind drawn for it.
            ItemStack shown = ItemStack.EMPTY;
            // Runs before consumeKindsEmptied, so a bay drained to zero by this take still has its
            // template. Example: take draws from bays 3 and 5, and the job shows one of bay 3's
            // item.
            for (int k = 0; k < KINDS && shown.isEmpty(); k++)
                if (scratchTake[k] > 0 && !kinds[k].isEmpty())
                    shown = kinds[k].copyWithCount(1);
            consumeKindsEmptied();
            // Counts one craft off the chosen entry; the index is cleared so the next start needs
            // a fresh canStart.
            queue.consume(chosen);
            chosen = -1;
            return new AssemblyNgJob(shown, view.result().create());
        }

        @Override public boolean outputTakes(AssemblyNgJob job) {
            return output.size() < 64; // shared item-batch cap
        }

        @Override public void emit(AssemblyNgJob job) {
            addOutput(job.result());
            made++;
            // Stamps the completion with game time, or 0 without a level. Example: recentNext=9
            // writes slot 9 and wraps to 0.
            recent[recentNext] = level == null ? 0 : level.getGameTime();
            recentNext = (recentNext + 1) % RECENT;
            recentCount = Math.min(RECENT, recentCount + 1);
            // Syncs at once so clients see the new made total and per-minute rate.
            changed();
        }
    }

    private void consumeKindsEmptied() {
        // Frees every bay that take drained to zero or below, clamping its count back to 0.
        for (int k = 0; k < KINDS; k++)
            if (kindCount[k] <= 0) {
                kinds[k] = ItemStack.EMPTY;
                kindCount[k] = 0;
            }
    }

    // ---- inputs ----

    /** True if the queued recipes could use this item. */
    public boolean accepts(ServerLevel level, ItemStack stack) {
        // An empty queue accepts nothing, so neither pulling nor hand insertion fills bays while
        // no recipe is queued.
        if (stack.isEmpty()) return false;
        for (String id : queueIds()) {
            AssemblyNgRecipes.View view = AssemblyNgRecipes.byId(level, id);
            if (view != null && view.uses(stack)) return true;
        }
        return false;
    }

    /** How much of this exact kind the bays can still absorb. */
    private long room(ItemStack stack) {
        // A bay already holding this kind wins: e.g. holding 4000 leaves room 96. Otherwise a free
        // bay offers the full cap, and with all bays taken by other kinds the room is 0.
        for (int k = 0; k < KINDS; k++)
            if (!kinds[k].isEmpty() && ItemStack.isSameItemSameComponents(kinds[k], stack))
                return Math.max(0, KIND_CAP - kindCount[k]);
        for (int k = 0; k < KINDS; k++)
            if (kinds[k].isEmpty()) return KIND_CAP;
        return 0;
    }

    public long insert(ItemStack stack, long amount) {
        // Clamped by room(), so zero or negative amounts and full bays return 0 without touching
        // state.
        long n = Math.min(amount, room(stack));
        if (n <= 0) return 0;
        // Uses the same matching order as room(), so the amount lands in the bay that room
        // measured.
        for (int k = 0; k < KINDS; k++)
            if (!kinds[k].isEmpty() && ItemStack.isSameItemSameComponents(kinds[k], stack)) {
                kindCount[k] += n;
                setChanged();
                return n;
            }
        for (int k = 0; k < KINDS; k++)
            if (kinds[k].isEmpty()) {
                // The new bay stores a one-count template; the amount lives only in kindCount.
                kinds[k] = stack.copyWithCount(1);
                kindCount[k] = n;
                setChanged();
                return n;
            }
        return 0;
    }

    /** Shift-insert from the player's hand: take what the queue can use. */
    public int insertByHand(ItemStack held) {
        // held itself is not shrunk; the caller gets the count the bays took.
        if (server == null || held.isEmpty() || !accepts(server, held)) return 0;
        // The result is at most held.getCount(), so the int cast keeps it exact.
        return (int) insert(held, held.getCount());
    }

    /** Pulls usable ingredients from the inventories behind the first station. */
    private void pullInputs(ServerLevel server) {
        Direction facing = facing();
        Direction back = facing.getOpposite();
        for (int across = 0; across < 2; across++) {
            // Checks the two cells across the first station, one block behind the line, and reads
            // each storage from its facing side.
            BlockPos from = AssemblyNgLayout
                    .cell(worldPosition, facing, AssemblyNgLayout.part(0, across, 0)).relative(back);
            if (!server.isLoaded(from)) continue;
            Storage<ItemVariant> storage =
                    ItemStorage.SIDED.find(server, from, facing);
            if (storage == null || !storage.supportsExtraction()) continue;
            try (Transaction tx = Transaction.openOuter()) {
                // Resources are collected before extracting so the storage is not changed while
                // its views are being iterated.
                List<ItemVariant> candidates = new ArrayList<>();
                for (StorageView<ItemVariant> view : storage)
                    if (!view.isResourceBlank() && view.getAmount() > 0)
                        candidates.add(view.getResource());
                for (ItemVariant variant : candidates) {
                    ItemStack stack = variant.toStack();
                    if (!accepts(server, stack)) continue;
                    // Room is re-read for each variant, so earlier inserts in this pass count
                    // against the same bay's cap.
                    long want = room(stack);
                    if (want <= 0) continue;
                    // Extraction is part of the transaction, but insert() changes the bays at
                    // once; the commit below then keeps the extraction.
                    long got = storage.extract(variant, want, tx);
                    if (got > 0) insert(stack, got);
                }
                // Committed whether or not anything moved.
                tx.commit();
            }
        }
    }

    // ---- the shared output inventory ----

    public List<ItemStack> output() {
        // Returns the live list; callers that change it change the machine's buffer.
        return output;
    }

    public ItemStack takeOutput() {
        if (output.isEmpty()) return ItemStack.EMPTY;
        setChanged();
        // Hands out the whole head stack, oldest first.
        return output.remove(0);
    }

    private void addOutput(ItemStack stack) {
        if (!output.isEmpty()) {
            ItemStack last = output.get(output.size() - 1);
            // Only the last stack is topped up, so earlier partial stacks stay as they are.
            // Example: last holds 60 of 64 and 8 arrive: it grows to 68, is set to 64, and a new
            // stack of 4 is appended.
            if (ItemStack.isSameItemSameComponents(last, stack)
                    && last.getCount() < last.getMaxStackSize()) {
                last.grow(stack.getCount());
                if (last.getCount() > last.getMaxStackSize()) {
                    int extra = last.getCount() - last.getMaxStackSize();
                    last.setCount(last.getMaxStackSize());
                    output.add(stack.copyWithCount(extra));
                }
                return;
            }
        }
        // Stores a copy so the caller's stack is not held by the buffer.
        output.add(stack.copy());
    }

    /** Pushes the head output stack into the inventory past the end of the line;
     *  what doesn't fit stays in the buffer. */
    private void pushOutput(ServerLevel server) {
        if (output.isEmpty()) return;
        Direction facing = facing();
        // part(7,0,0) is the last station cell; the target is one block further along facing,
        // entered from the opposite side.
        BlockPos end = AssemblyNgLayout
                .cell(worldPosition, facing, AssemblyNgLayout.part(7, 0, 0));
        BlockPos target = end.relative(facing);
        if (!server.isLoaded(target)) return;
        Storage<ItemVariant> storage =
                ItemStorage.SIDED.find(server, target, facing.getOpposite());
        if (storage == null || !storage.supportsInsertion()) return;
        // Only the head stack is offered each tick.
        ItemStack head = output.get(0);
        try (Transaction tx = Transaction.openOuter()) {
            // Commits and shrinks the head only when something moved, and drops the head once it
            // is empty.
            long moved = storage.insert(ItemVariant.of(head), head.getCount(), tx);
            if (moved > 0) {
                tx.commit();
                head.shrink((int) moved);
                if (head.isEmpty()) output.remove(0);
                setChanged();
            }
        }
    }

    // ---- the queue + settings ----

    public List<String> queueIds() {
        // A fresh list of recipe ids in queue order.
        List<String> ids = new ArrayList<>(queue.size());
        for (int i = 0; i < queue.size(); i++) ids.add(queue.get(i).recipe());
        return ids;
    }

    public AssemblyNgQueue<String> queue() {
        return queue;
    }

    /** Queue more crafts of a recipe. Restarts the batch counters when the queue
     *  was empty, so the GUI "Queued/Done X/N" counts THIS fresh batch — never the
     *  lifetime made. A repeat while work is pending adds to the batch in flight. */
    public boolean enqueue(String recipeId, int count) {
        boolean wasEmpty = queue.isEmpty();
        boolean ok = queue.add(recipeId, count);
        if (ok) {
            if (wasEmpty) {
                // Example: with an empty queue and made=50, enqueue(x,3) sets the baseline to 50
                // and the target to 3. A later enqueue(y,2) while work is pending raises the
                // target to 5.
                batchStartMade = made;   // Done counts from here (start-time baseline)
                batchQueued = 0;
            }
            if (count > 0) batchQueued += count;   // count ≤ 0 adds nothing to the target
            changed();
        }
        return ok;
    }

    public int batchQueued() {
        return batchQueued;
    }

    /** Completions landed for the live batch: the growth of `made` since the batch
     *  started, CAPPED at the queued target. `made` is also the lifetime counter,
     *  so this differencing is what scopes the count to the batch. */
    public int batchDone() {
        // Example: made=57, baseline 50, target 5 gives min(5, 7)=5. If made is below the
        // baseline, the result is 0.
        return (int) Math.min((long) batchQueued, Math.max(0, made - batchStartMade));
    }

    public boolean moveToFront(int index) {
        boolean ok = queue.moveToFront(index);
        if (ok) changed();
        return ok;
    }

    public boolean dequeue(int index) {
        boolean ok = queue.remove(index);
        if (ok) changed();
        return ok;
    }

    public boolean smart() {
        return smart;
    }

    public void setSmart(boolean smart) {
        this.smart = smart;
        changed();
    }

    public boolean paused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        manualPaused = paused;
        // Keeps the last redstone state, so a manual unpause still leaves the machine paused under
        // a signal.
        this.paused = paused || redstonePaused;
        changed();
    }

    private void changed() {
        setChanged();
        if (level instanceof ServerLevel server) {
            // Besides the block update with flag 2, the data packet is sent straight to nearby
            // players.
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
            syncToPlayers(server);
        }
    }

    private void syncToPlayers(ServerLevel server) {
        ClientboundBlockEntityDataPacket packet = ClientboundBlockEntityDataPacket.create(this);
        // Squared distance, so players within 96 blocks of the block centre get the packet.
        double range = 96.0 * 96.0;
        for (ServerPlayer player : server.players())
            if (player.distanceToSqr(
                    worldPosition.getX() + 0.5,
                    worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5) <= range)
                player.connection.send(packet);
    }

    // ---- container (player's GUI) ----

    @Override
    public AssemblyNgMenu.OpenData getScreenOpeningData(ServerPlayer player) {
        List<AssemblyNgMenu.Recipe> recipes = new ArrayList<>();
        if (level instanceof ServerLevel server) {
            for (AssemblyNgRecipes.View view : AssemblyNgRecipes.sorted(server)) {
                // At most 512 recipes, in the order sorted() gives. Each entry carries the id, the
                // result item's translation key and its registry key.
                if (recipes.size() >= 512) break;
                Item item = view.result().create().getItem();
                recipes.add(new AssemblyNgMenu.Recipe(
                        view.id(),
                        item.getDescriptionId(),
                        BuiltInRegistries.ITEM.getKey(item).toString()));
            }
        }
        return new AssemblyNgMenu.OpenData(worldPosition, recipes);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ouka.assembly_line_ng");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // getScreenOpeningData never reads its player argument, so passing null here gives the
        // same data.
        return new AssemblyNgMenu(containerId, inventory, getScreenOpeningData(null));
    }

    // ---- read-only views ----

    public Direction facing() {
        return getBlockState().getValue(AssemblyNgBlock.FACING);
    }

    public boolean running() {
        return running;
    }

    public float load() {
        return load;
    }

    public long made() {
        return made;
    }

    public long stored() {
        return core.stored();
    }

    public long energyUsed() {
        return energyUsed;
    }

    public List<AssemblyLine<AssemblyNgJob>> lanes() {
        return lanes;
    }

    public ItemStack kind(int k) {
        return kinds[k];
    }

    public long kindCount(int k) {
        return kindCount[k];
    }

    public int recentCount() {
        return recentCount;
    }

    public long recent(int i) {
        // Oldest → newest ordering over the short rolling ring.
        int start = (recentNext - recentCount + RECENT) % RECENT;
        return recent[(start + i) % RECENT];
    }

    // ---- overclock ----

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
        // Rescales the core's draw to the overclock; DRAW itself stays the base value.
        core.setDrawPerTick(overclock.draw(DRAW));
        setChanged();
    }

    // ---- grid participant ----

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

    // ---- the server loop ----

    public static void serverTick(
            Level level, BlockPos pos, BlockState state, AssemblyNgBlockEntity be) {
        // Client levels return at once; all machine logic is server-only.
        if (!(level instanceof ServerLevel server)) return;
        be.server = server;

        // Offers this machine to the grid every tick, paused or not.
        GridService.offer(server, be);

        boolean was = be.running;

        // A redstone signal pauses the machine.
        be.redstonePaused = server.hasNeighborSignal(pos);
        be.paused = be.manualPaused || be.redstonePaused;

        // Pulling continues while paused; only lane work stops.
        if (server.getGameTime() % PULL_EVERY == 0) be.pullInputs(server);

        // Work exists when a lane holds a job or a queued recipe can start.
        boolean busy = !be.paused && (!be.allLanesEmpty() || be.anyStartable());
        boolean ran = false;
        if (busy) {
            // Each overclock step runs one core.work and steps both lanes with that step's powered
            // flag.
            for (int n = be.overclock.steps(); n > 0; n--) {
                final boolean powered = be.core.work();
                boolean p = powered;
                AssemblyLine.Step s0 = be.lanes.get(0).step(() -> p, be.floors.get(0));
                AssemblyLine.Step s1 = be.lanes.get(1).step(() -> p, be.floors.get(1));
                if (s0 == AssemblyLine.Step.RUNNING || s1 == AssemblyLine.Step.RUNNING) {
                    ran = true;
                    // Adds the base DRAW per powered running step, not the overclocked draw.
                    if (powered) be.energyUsed += DRAW;
                }
            }
        }
        // idle() is called only when no lane reported RUNNING in any step this tick.
        if (!ran) be.core.idle();
        be.running = ran;

        // Moves load 5% of the way toward 1 or 0 each tick. Example: from 0, running gives 0.05,
        // then 0.0975.
        be.load += ((be.running ? 1.0f : 0.0f) - be.load) * 0.05f;
        if (be.running) be.setChanged();

        be.pushOutput(server);

        // Block updates are sent only when running flips, not on every working tick.
        if (be.running != was) server.sendBlockUpdated(pos, state, state, 2);
    }

    private boolean allLanesEmpty() {
        for (AssemblyLine<AssemblyNgJob> lane : lanes)
            if (!lane.empty()) return false;
        return true;
    }

    private boolean anyStartable() {
        // This probe also sets the shared chosen index through canStart.
        if (server == null || paused || queue.isEmpty()) return false;
        // Lane 0's floor probe is enough: both floors pick from the same queue
        // and bays.
        return floors.get(0).canStart();
    }

    // ---- persistence ----

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // running, redstonePaused, batchDone and the recent ring are not written here.
        saveQueue(output);
        for (int k = 0; k < KINDS; k++) {
            output.store(TAG_KIND + k, ItemStack.OPTIONAL_CODEC, kinds[k]);
            output.putLong(TAG_KIND_COUNT + k, kindCount[k]);
        }
        output.putInt(TAG_OUT_N, this.output.size());
        for (int i = 0; i < this.output.size(); i++)
            output.store(TAG_OUT + i, ItemStack.OPTIONAL_CODEC, this.output.get(i));
        for (int i = 0; i < lanes.size(); i++)
            saveLane(output, TAG_LANE + i + "_", lanes.get(i));
        overclock.save(output);
        output.putBoolean(TAG_SMART, smart);
        output.putBoolean(TAG_PAUSED, manualPaused);
        output.putLong(TAG_MADE, made);
        output.putLong(TAG_ENERGY_USED, energyUsed);
        output.putInt(TAG_BATCH_QUEUED, batchQueued);
        output.putLong(TAG_BATCH_START, batchStartMade);
        output.putLong(TAG_ENERGY, core.stored());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Reads both disk saves and update tags. Missing keys fall back to defaults, so an update
        // tag, which has no bay or output keys, leaves the client's bays EMPTY and its output
        // empty.
        loadQueue(input);
        for (int k = 0; k < KINDS; k++) {
            kinds[k] = input.read(TAG_KIND + k, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
            kindCount[k] = Math.max(0, input.getLongOr(TAG_KIND_COUNT + k, 0));
        }
        output.clear();
        int outN = input.getIntOr(TAG_OUT_N, 0);
        for (int i = 0; i < outN; i++) {
            ItemStack s = input.read(TAG_OUT + i, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
            if (!s.isEmpty()) output.add(s);
        }
        for (int i = 0; i < lanes.size(); i++)
            loadLane(input, TAG_LANE + i + "_", lanes.get(i));
        overclock.load(input);
        // Draw is re-derived from the loaded overclock before the stored energy is restored.
        core.setDrawPerTick(overclock.draw(DRAW));
        core.setStored(input.getLongOr(TAG_ENERGY, 0));
        running = input.getBooleanOr(TAG_RUNNING, false);
        redstonePaused = input.getBooleanOr(TAG_REDSTONE, false);
        made = Math.max(0, input.getLongOr(TAG_MADE, made));
        energyUsed = Math.max(0, input.getLongOr(TAG_ENERGY_USED, energyUsed));
        // The view model (batch + recent ring) is client-synced only — reload it so
        // the screen reads a per-minute rate + rows from the flushed snapshot.
        shownBatchQueued = Math.max(0, input.getIntOr(TAG_BATCH_QUEUED, 0));
        shownBatchDone = Math.max(0, input.getIntOr(TAG_BATCH_DONE, 0));
        // Clamped to 0..RECENT so a bad count cannot run past shownRecent.
        shownRecentCount = Math.min(RECENT, Math.max(0, input.getIntOr(TAG_RECENT_N, 0)));
        for (int i = 0; i < shownRecentCount; i++)
            shownRecent[i] = input.getLongOr(TAG_RECENT + i, 0);
        smart = input.getBooleanOr(TAG_SMART, true);
        manualPaused = input.getBooleanOr(TAG_PAUSED, false);
        // The redstone state is folded back in on the next server tick.
        paused = manualPaused;
        made = Math.max(0, input.getLongOr(TAG_MADE, 0));
        energyUsed = Math.max(0, input.getLongOr(TAG_ENERGY_USED, 0));
        batchQueued = Math.max(0, input.getIntOr(TAG_BATCH_QUEUED, 0));
        // Defaults to made when missing, which makes batchDone 0.
        batchStartMade = input.getLongOr(TAG_BATCH_START, made);
    }

    private static void saveLane(ValueOutput output, String key,
                                 AssemblyLine<AssemblyNgJob> lane) {
        output.putInt(key + TAG_LANE_PHASE, lane.phase());
        // Stations that hold no job are not written, so loadLane reads them back as null.
        for (int st = 0; st < 8; st++) {
            AssemblyNgJob job = lane.station(st);
            if (job != null)
                output.store(key + TAG_LANE_STATION + st, AssemblyNgJob.CODEC, job);
        }
        if (lane.carried() != null)
            output.store(key + TAG_LANE_CARRIED, AssemblyNgJob.CODEC, lane.carried());
        if (lane.ejected() != null)
            output.store(key + TAG_LANE_EJECTED, AssemblyNgJob.CODEC, lane.ejected());
        output.putBoolean(key + TAG_LANE_STARTED, lane.started());
        output.putBoolean(key + TAG_LANE_PRESSED_BEFORE, lane.pressedBefore());
        output.putBoolean(key + TAG_LANE_PRESSED_NOW, lane.pressedNow());
    }

    private static void loadLane(ValueInput input, String key,
                                 AssemblyLine<AssemblyNgJob> lane) {
        // Fixed at 8 stations, matching saveLane.
        AssemblyNgJob[] stations = new AssemblyNgJob[8];
        for (int st = 0; st < stations.length; st++)
            stations[st] = input.read(key + TAG_LANE_STATION + st, AssemblyNgJob.CODEC)
                    .orElse(null);
        lane.restore(input.getIntOr(key + TAG_LANE_PHASE, 0), stations,
                input.read(key + TAG_LANE_CARRIED, AssemblyNgJob.CODEC).orElse(null),
                input.read(key + TAG_LANE_EJECTED, AssemblyNgJob.CODEC).orElse(null),
                input.getBooleanOr(key + TAG_LANE_STARTED, false),
                input.getBooleanOr(key + TAG_LANE_PRESSED_BEFORE, false),
                input.getBooleanOr(key + TAG_LANE_PRESSED_NOW, false));
    }

    // ---- client rendering sync ----

    /** Client-side rendering state (press animation keyframes). */
    public AssemblyNgClientMotion motion() {
        return motion;
    }

    /** Target speed for the client-side animation motor: the overclock speed while
     *  running, 0 otherwise. */
    public double targetSpeed() {
        // The client animation speed follows the overclock only while running is set by the last
        // update.
        return running ? overclock.speed() : 0.0;
    }

    /** No controllers: the lanes are animated through the client motion. */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's payload comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput output =
                TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.putBoolean(TAG_RUNNING, running);
        overclock.save(output);
        output.putBoolean(TAG_SMART, smart);
        output.putBoolean(TAG_PAUSED, manualPaused);
        output.putBoolean(TAG_REDSTONE, redstonePaused);
        output.putLong(TAG_MADE, made);
        output.putLong(TAG_ENERGY_USED, energyUsed);
        output.putInt(TAG_BATCH_QUEUED, batchQueued);
        // Sent already computed, because the batch_start baseline is not in this tag.
        output.putInt(TAG_BATCH_DONE, batchDone());
        output.putInt(TAG_RECENT_N, recentCount);
        // recent(i) writes oldest first, so on the client shownRecent[0] is the oldest stamp.
        for (int i = 0; i < recentCount; i++)
            output.putLong(TAG_RECENT + i, recent(i));
        // Included so the client screen can list the queue.
        saveQueue(output);
        return output.buildResult();
    }

    private void saveQueue(ValueOutput output) {
        output.putInt(TAG_QUEUE_N, queue.size());
        for (int i = 0; i < queue.size(); i++) {
            output.putString(TAG_QUEUE_ID + i, queue.get(i).recipe());
            output.putInt(TAG_QUEUE_COUNT + i, queue.get(i).remaining());
        }
    }

    private void loadQueue(ValueInput input) {
        // A missing count defaults to 1 and a missing id to the empty string; queue.load receives
        // the whole list.
        int n = input.getIntOr(TAG_QUEUE_N, 0);
        List<AssemblyNgQueue.Entry<String>> entries = new ArrayList<>();
        for (int i = 0; i < n; i++)
            entries.add(new AssemblyNgQueue.Entry<>(
                    input.getStringOr(TAG_QUEUE_ID + i, ""),
                    input.getIntOr(TAG_QUEUE_COUNT + i, 1)));
        queue.load(entries);
    }
}
