package com.ralvivio.v1.industry.heavy.cellassembler;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.smes.SmesTier;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The controller: the formation's service face and its brain.
 *
 * <p>While unformed, every {@value #FORM_PERIOD} ticks it looks up its own
 * formation in the {@link CellAssemblerLedger}; when there is none, it probes
 * its surroundings and asks {@link CellAssemblerPattern#find} for one.
 *
 * <p>While formed and the box is loaded, it compares {@value #SWEEP_PER_TICK}
 * cells of the box against the pattern every tick, so the whole box is checked
 * about once every {@value #SWEEP_PERIOD} ticks. A mismatch unforms it.
 */
public class CellAssemblerControllerBlockEntity extends BlockEntity
        implements GridParticipant, ExtendedMenuProvider<BlockPos>, GeoBlockEntity {

    public static final int FORM_PERIOD = 20;
    public static final int SWEEP_PERIOD = 20;
    /**
     * Cells checked per tick: enough to cover the whole box within
     * {@value #SWEEP_PERIOD} ticks.
     */
    public static final int SWEEP_PER_TICK = 116;

    private static final String TAG_SELECTED = "selected";
    private static final String TAG_JOB_TIER = "job_tier";
    private static final String TAG_JOB_PROGRESS = "job_progress";
    private static final String TAG_JOB_STORED = "job_stored";
    private static final String TAG_JOB_DELIVERED = "job_delivered";
    private static final String TAG_OUT_TIER = "out_tier";
    private static final String TAG_OUT_COUNT = "out_count";
    private static final String TAG_BUFFER = "buffer";
    private static final String TAG_SHOWN_SLOT = "shown_slot";
    private static final String TAG_SHOWN_TIER = "shown_tier";
    private static final String TAG_SHOWN_PERMILLE = "shown_permille";
    private static final String TAG_SHOWN_RUNNING = "shown_running";

    /** The rest pose, looped. */
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.cell_assembler_interior.idle");
    /** The working pose, looped while a job is running. */
    public static final RawAnimation WORKING = RawAnimation.begin().thenLoop("animation.cell_assembler_interior.working");

    private final CellAssemblerBuffer buffer = new CellAssemblerBuffer();
    private final CellAssemblerOutput stock = new CellAssemblerOutput();
    private final CellAssemblerPorts.Input inputPort = new CellAssemblerPorts.Input(buffer, this::setChanged);
    private final CellAssemblerPorts.Output outputPort = new CellAssemblerPorts.Output(stock, this::setChanged);

    /** Scratch position for the sweep, reused so each visited cell does not allocate. */
    private final BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
    /** Spreads this controller's periodic work off a tick grid shared by every assembler. */
    private final long phase;

    private CellAssemblerLedger.Assembler reactor;
    private int cursor;

    private SmesTier selected = SmesTier.STANDARD;
    private @Nullable CellAssemblerJob job;
    private boolean powered;
    private boolean stalled;
    /** No job is running and the buffer cannot start one for the selected tier. */
    private boolean missing;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private int shownSlot = -1;
    private int shownTier = -1;
    private int shownPermille;
    private boolean shownRunning;
    /**
     * Starts far enough in the past that the first progress-only change syncs at once, yet halved
     * so subtracting it from the game time cannot overflow.
     */
    private long lastSync = Long.MIN_VALUE / 2;

    public CellAssemblerControllerBlockEntity(BlockPos pos, BlockState blockState) {
        super(OukaBlockEntities.CELL_ASSEMBLER_CONTROLLER, pos, blockState);
        // Masking the sign bit keeps the phase non-negative, so adding it to the game time never
        // makes the tick negative and the modulo tests below stay in range.
        this.phase = pos.hashCode() & Integer.MAX_VALUE;
    }

    // --- read model for the screen ---

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  CellAssemblerControllerBlockEntity controller) {
        if (level instanceof ServerLevel server) controller.tick(server);
    }

    public boolean formed() {
        return reactor != null;
    }

    public CellAssemblerLedger.@Nullable Assembler reactor() {
        return reactor;
    }

    public SmesTier selected() {
        return selected;
    }

    public @Nullable CellAssemblerJob job() {
        return job;
    }

    public CellAssemblerBuffer buffer() {
        return buffer;
    }

    public CellAssemblerOutput stock() {
        return stock;
    }

    public CellAssemblerPorts.Input inputPort() {
        return inputPort;
    }

    public CellAssemblerPorts.Output outputPort() {
        return outputPort;
    }

    public boolean powered() {
        return powered;
    }

    public boolean stalled() {
        return stalled;
    }

    public boolean missing() {
        return missing;
    }

    /** Selecting the battery being made is case logic: the controller owns it. */
    public void selectTier(SmesTier tier) {
        if (tier == selected) return;
        selected = tier;
        setChanged();
    }

    // --- formation ---

    /** Tries to form now rather than waiting for the next form period. */
    public void check(ServerLevel level) {
        tryForm(level);
    }

    /** Why the build around this controller does or does not read as a formation. */
    public CellAssemblerPattern.Report diagnose(ServerLevel level) {
        return CellAssemblerPattern.diagnose(worldPosition,
                CellAssemblerParts.probe(level, CellAssemblerLedger.get(level), null));
    }

    /** Forgets the formation this controller held. */
    void markUnformed(ServerLevel level) {
        if (reactor == null) return;
        reactor = null;
        cursor = 0;
        setChanged();
    }

    void tick(ServerLevel level) {
        GridService.offer(level, this);
        syncShown(level);

        // The phase staggers form attempts so controllers in the same world do not all probe on
        // the same tick.
        long tick = level.getGameTime() + phase;
        // Forming is only tried every FORM_PERIOD ticks; check() bypasses this wait.
        if (reactor == null && tick % FORM_PERIOD == 0) tryForm(level);
        if (reactor == null) {
            idle();
            return;
        }

        // The sweep is skipped while any part of the box is unloaded, so an unloaded chunk never
        // reads as a broken build.
        if (CellAssemblerParts.boxLoaded(level, reactor.origin())) sweep(level);
        // A sweep of the box can unform it. Do not work without a formation.
        if (reactor == null) {
            idle();
            return;
        }

        work(level);
    }

    private void idle() {
        powered = false;
        stalled = false;
        // Reported even while unformed, so the screen can say what is lacking before the build is
        // finished.
        missing = job == null && !buffer.satisfies(CellAssemblyRecipes.recipe(selected));
    }

    /** Starts jobs from the buffer and spends grid energy on the one on the table. */
    private void work(ServerLevel level) {
        powered = false;
        stalled = false;

        if (job == null) {
            CellAssemblyRecipe recipe = CellAssemblyRecipes.recipe(selected);
            // The recipe is consumed only after the stock is known to have room, so materials are
            // never spent on a battery that could not be stored.
            if (recipe != null && stock.room(selected) && buffer.consume(recipe)) {
                job = new CellAssemblerJob(selected);
                setChanged();
            }
            // Also covers the case where the inputs are present but the stock is full.
            missing = job == null;
            if (job == null) return;
        }
        missing = false;

        if (job.done()) {
            // The battery waits for room in the stock rather than vanishing.
            if (stock.add(job.tier())) {
                job = null;
                setChanged();
            }
            return;
        }

        boolean advanced = job.step();
        powered = advanced;
        stalled = !advanced;
        // Progress is marked dirty only every 20 ticks to limit saves; a crash can lose up to 19
        // ticks of progress.
        if (advanced && job.progress() % 20 == 0) setChanged();
    }

    /**
     * Verifies the next run of cells of the box this controller owns, picking
     * up where the last tick stopped. Any cell that does not match the pattern
     * unforms the assembler.
     */
    private void sweep(ServerLevel level) {
        CellAssemblerLedger ledger = CellAssemblerLedger.get(level);
        CellAssemblerLedger.Assembler r = reactor;

        for (int k = 0; k < SWEEP_PER_TICK; k++) {
            int i = cursor;
            // The cursor wraps over the whole box, so consecutive ticks continue where the last
            // one stopped. With BOX = 2304 and 116 cells per tick, a full pass takes 20 ticks.
            cursor = (cursor + 1) % CellAssemblerGeometry.BOX;
            cell.set(r.origin().getX() + CellAssemblerGeometry.x(i),
                    r.origin().getY() + CellAssemblerGeometry.y(i),
                    r.origin().getZ() + CellAssemblerGeometry.z(i));
            // Unloaded cells are passed over rather than failing the check; the cursor has already
            // moved on.
            if (!level.isLoaded(cell)) continue;

            CellAssemblerGeometry.Part want = CellAssemblerGeometry.wanted(i, r.slot());
            CellAssemblerGeometry.Part got = CellAssemblerParts.kindOf(level.getBlockState(cell));
            // Air cells need only be empty; every other cell must also be claimed by this same
            // assembler in the ledger, so a part shared with a neighbouring formation fails.
            boolean ok = want == CellAssemblerGeometry.Part.AIR
                    ? got == CellAssemblerGeometry.Part.AIR
                    : got == want && r.equals(ledger.at(cell));
            if (!ok) {
                // Unforming is expected to call back into markUnformed, which clears reactor;
                // tick() rechecks reactor after sweep for that reason.
                CellAssemblerParts.unform(level, r, true);
                return;
            }
        }
    }

    private void tryForm(ServerLevel level) {
        CellAssemblerLedger ledger = CellAssemblerLedger.get(level);

        // A claim already in the ledger, for example after a reload, is adopted without re-probing
        // the pattern.
        CellAssemblerLedger.Assembler mine = ledger.byController(worldPosition);
        if (mine != null) {
            reactor = mine;
            faceOutward(level, mine.slot());
            return;
        }

        // No claim yet: look for a complete pattern around this controller.
        CellAssemblerPattern.Formation formation = CellAssemblerPattern.find(
                worldPosition, CellAssemblerParts.probe(level, ledger, null));
        if (formation == null) return;
        // Forming is refused until the whole box is loaded, so the ledger never claims a box that
        // cannot be checked.
        if (!CellAssemblerParts.boxLoaded(level, formation.origin())) return;

        CellAssemblerLedger.Assembler made = new CellAssemblerLedger.Assembler(
                formation.origin(), worldPosition, formation.slot());
        // add can refuse, for example when another formation already claims these cells; the
        // controller then stays unformed and retries on the next form period.
        if (ledger.add(made)) {
            reactor = made;
            cursor = 0;
            faceOutward(level, formation.slot());
            setChanged();
        }
    }

    /** Turns the controller block to face out of the frame from its slot. */
    private void faceOutward(ServerLevel level, int slot) {
        BlockState here = level.getBlockState(worldPosition);
        Direction outward = CellAssemblerGeometry.slotDirection(slot);
        if (here.getBlock() instanceof CellAssemblerControllerBlock
                && here.getValue(CellAssemblerControllerBlock.FACING) != outward) {
            // UPDATE_CLIENTS only: the rotation is sent to clients without neighbour updates.
            level.setBlock(worldPosition, here.setValue(CellAssemblerControllerBlock.FACING, outward), Block.UPDATE_CLIENTS);
        }
    }

    // --- grid ---

    @Override public BlockPos gridPos() {
        return worldPosition;
    }

    @Override public long produce() {
        return 0;
    }

    @Override public long demand() {
        // Nothing is drawn from the grid unless the controller is both formed and running a job.
        return reactor == null || job == null ? 0 : job.demand();
    }

    @Override public void receive(long joules) {
        if (reactor != null && job != null) job.receive(joules);
    }

    // --- lifecycle ---

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Ledger and item drops are server-side only; the client copy does nothing.
        if (!(level instanceof ServerLevel server)) return;
        // Removing the controller unforms its formation and drops what it holds.
        CellAssemblerLedger.Assembler mine = CellAssemblerLedger.get(server).byController(pos);
        if (mine != null) CellAssemblerParts.unform(server, mine, true);
        dropContents(server, pos);
    }

    /** Drops the buffered materials and the finished batteries in stock. */
    private void dropContents(ServerLevel server, BlockPos pos) {
        for (Identifier id : buffer.items()) {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            int count = buffer.count(id);
            // Buffered counts can exceed one stack, so they are dropped in chunks of at most the
            // item's max stack size, e.g. 150 with a 64 stack gives 64, 64, 22.
            int stack = new ItemStack(item).getMaxStackSize();
            while (count > 0) {
                int chunk = Math.min(count, stack);
                Block.popResource(server, pos, new ItemStack(item, chunk));
                count -= chunk;
            }
        }
        SmesTier made = stock.tier();
        if (made != null) {
            int count = stock.take(stock.count());
            for (int i = 0; i < count; i++) {
                Block.popResource(server, pos, new ItemStack(OukaItems.smesBattery(made)));
            }
        }
    }

    // --- display ---

    /** A status line: the selected tier, the job's percent and the stock count. */
    public Component status() {
        int permille = job == null ? 0 : job.permille();
        return Component.translatable("ouka.cell_assembler.status",
                Component.translatable(selected.nameKey()),
                permille / 10, stock.count());
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The formation itself is not saved here: it is recovered from the ledger.
        output.putInt(TAG_SELECTED, selected.ordinal());
        if (job == null) {
            output.putInt(TAG_JOB_TIER, -1);
        } else {
            output.putInt(TAG_JOB_TIER, job.tier().ordinal());
            output.putInt(TAG_JOB_PROGRESS, job.progress());
            output.putLong(TAG_JOB_STORED, job.stored());
            output.putLong(TAG_JOB_DELIVERED, job.energyDelivered());
        }
        output.putInt(TAG_OUT_TIER, stock.tier() == null ? -1 : stock.tier().ordinal());
        output.putInt(TAG_OUT_COUNT, stock.count());
        // Buffer format: "id=count" pairs joined by ';', e.g. "a:b=3;c:d=10". An empty buffer
        // gives "".
        StringBuilder sb = new StringBuilder();
        for (Identifier id : buffer.items()) {
            if (sb.length() > 0) sb.append(';');
            sb.append(id).append('=').append(buffer.count(id));
        }
        output.putString(TAG_BUFFER, sb.toString());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        SmesTier[] tiers = SmesTier.values();
        // An out-of-range saved ordinal is clamped to a valid tier instead of failing the load.
        selected = tiers[Math.clamp(input.getIntOr(TAG_SELECTED, SmesTier.STANDARD.ordinal()), 0, tiers.length - 1)];

        int jobTier = input.getIntOr(TAG_JOB_TIER, -1);
        if (jobTier >= 0 && jobTier < tiers.length) {
            job = CellAssemblerJob.restore(tiers[jobTier],
                    input.getIntOr(TAG_JOB_PROGRESS, 0),
                    input.getLongOr(TAG_JOB_STORED, 0),
                    input.getLongOr(TAG_JOB_DELIVERED, 0));
        } else {
            job = null;
        }

        // The shown fields also arrive through the update tag; absent keys
        // keep the current values.
        shownSlot = input.getIntOr(TAG_SHOWN_SLOT, shownSlot);
        shownTier = input.getIntOr(TAG_SHOWN_TIER, shownTier);
        shownPermille = input.getIntOr(TAG_SHOWN_PERMILLE, shownPermille);
        shownRunning = input.getBooleanOr(TAG_SHOWN_RUNNING, shownRunning);

        int outTier = input.getIntOr(TAG_OUT_TIER, -1);
        stock.restore(outTier >= 0 && outTier < tiers.length ? tiers[outTier] : null,
                input.getIntOr(TAG_OUT_COUNT, 0));

        buffer.clear();
        for (String entry : input.getStringOr(TAG_BUFFER, "").split(";")) {
            // lastIndexOf lets the id itself contain '='; eq <= 0 skips empty segments and entries
            // with no id, such as the one "" splits into.
            int eq = entry.lastIndexOf('=');
            if (eq <= 0) continue;
            try {
                buffer.set(Identifier.parse(entry.substring(0, eq)), Integer.parseInt(entry.substring(eq + 1)));
            } catch (RuntimeException ignored) {
                // A malformed entry is skipped.
            }
        }
    }

    public int renderSlot() {
        return shownSlot;
    }

    public int renderTier() {
        return shownTier;
    }

    public int renderPermille() {
        return shownPermille;
    }

    public boolean renderRunning() {
        return shownRunning;
    }

    /**
     * Redraws the block when what the casing shows changes, or when progress
     * has moved and the last sync is old enough.
     */
    private void syncShown(ServerLevel server) {
        int slot = reactor == null ? -1 : reactor.slot();
        int tier = job == null ? -1 : job.tier().ordinal();
        int permille = job == null ? 0 : job.permille();
        boolean running = job != null && powered;

        boolean changed = slot != shownSlot || tier != shownTier || running != shownRunning;
        // Nothing was shown as different, so no update is needed.
        if (!changed && permille == shownPermille) return;
        // Progress-only changes are throttled to one sync every SYNC_INTERVAL ticks; slot, tier or
        // running changes go out at once.
        if (!changed && server.getGameTime() - lastSync < SYNC_INTERVAL) return;

        shownSlot = slot;
        shownTier = tier;
        shownPermille = permille;
        shownRunning = running;
        lastSync = server.getGameTime();
        server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    public static final int SYNC_INTERVAL = 5;

    // --- GeckoLib ---

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The value 8 is the transition length in ticks between the idle and working poses.
        controllers.add(new AnimationController<>("main", 8, test ->
                test.setAndContinue(renderRunning() ? WORKING : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the shown fields go to the client; loadAdditional keeps its current values for keys
        // missing from this tag.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.putInt(TAG_SHOWN_SLOT, shownSlot);
        output.putInt(TAG_SHOWN_TIER, shownTier);
        output.putInt(TAG_SHOWN_PERMILLE, shownPermille);
        output.putBoolean(TAG_SHOWN_RUNNING, shownRunning);
        return output.buildResult();
    }

    // --- menu ---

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
        return CellAssemblerMenu.server(containerId, inventory, this);
    }
}
