package com.ralvivio.v1.industry.heavy.stellar;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.heavy.Utility;
import com.ralvivio.v1.industry.heavy.power.SunPhase;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2Banks;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Controller of the Stellar Reactor. Owns the {@link StellarCore} and the fuel
 * buffer, forms the multiblock, re-verifies it with a rolling sweep, scans for
 * Stellar Utilities and offers its output to the grid.
 */
public class StellarControllerBlockEntity extends BlockEntity implements GridParticipant,
        ExtendedMenuProvider<BlockPos>, GeoBlockEntity {
    public static final RawAnimation PULSE = RawAnimation.begin()
            .thenLoop("animation.stellar_reactor_core.pulse");
    public static final RawAnimation IDLE = RawAnimation.begin()
            .thenLoop("animation.stellar_reactor_core.idle");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Retry formation this often while unformed. */
    public static final int FORM_PERIOD = 20;
    /** Roughly how many ticks one full sweep of the shell takes. */
    public static final int SWEEP_PERIOD = 20;
    /** Cells verified per tick. */
    public static final int SWEEP_PER_TICK = 820;
    /** Scan for Utilities this often. */
    public static final int UTILITY_PERIOD = 10;

    private static final String TAG_PHASE = "phase";
    private static final String TAG_CAPACITOR = "capacitor";
    private static final String TAG_FUEL = "fuel";
    private static final String TAG_HELIUM = "helium";
    private static final String TAG_POWER = "power";
    private static final String TAG_PULSE = "pulse";
    private static final String TAG_BURN = "burn";
    private static final String TAG_HOLD = "hold";
    private static final String TAG_HOT = "hot";
    private static final String TAG_DEUTERIUM_ITEMS = "deuterium_items";
    private static final String TAG_HELIUM_ITEMS = "helium_items";
    private static final String TAG_LIMIT = "power_limit";
    private static final String TAG_RENDER_SLOT = "render_slot";
    private static final String TAG_RENDER_LIT = "render_lit";
    private static final String TAG_RENDER_RATIO = "render_ratio";

    private final StellarCore core = new StellarCore();
    private final StellarFuelBuffer buffer = new StellarFuelBuffer();
    /** Splits this controller's offer into several grid participants when the banks decide to slice it. */
    private final SunV2Banks banks = new SunV2Banks(this);

    /**
     * Menu and pipe bridge: storage access always sees the current buffer, and
     * every change through it marks the controller dirty. Drops and saving read
     * {@link #buffer} directly.
     */
    private final StellarFuelStorage fuelStorage = new StellarFuelStorage(() -> buffer, this::setChanged);
    private final BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
    private final BlockPos.MutableBlockPos base = new BlockPos.MutableBlockPos();

    /** Per-controller tick offset so controllers don't all run their cadenced work on the same tick. */
    private final long phase;
    private StellarLedger.Reactor reactor;
    private int cursor;
    private int found;
    /** Utility bits forced on for tests, OR'd with {@link #found} when stepping the core. */
    private int forcedUtilities;
    /** Energy this controller will accept this tick – re-answered every tick. */
    private long chargeNow;
    /** Operator output ceiling, per-mille of the rated output. {@code 1000} = rated. */
    private int limitPermille = 1000;

    public StellarControllerBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.STELLAR_REACTOR_CONTROLLER, pos, state);
        // Masking with 0x7fffffff keeps the offset non-negative, so slot % period below stays in
        // range and hits zero once per period.
        this.phase = pos.hashCode() & 0x7fffffffL;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, StellarControllerBlockEntity controller) {
        if (level instanceof ServerLevel server) {
            controller.tick(server);
        }
    }

    public boolean formed() { return reactor != null; }

    public StellarLedger.Reactor reactor() { return reactor; }

    /** Slot this controller faces, or {@code -1} while unformed. */
    public int renderSlot() {
        if (level != null && level.isClientSide()) {
            return clientSlot;
        }
        return reactor == null ? -1 : reactor.slot();
    }

    /** Relative output, 0-1000, for the renderer's brightness. */
    public int renderRatio() {
        if (level != null && level.isClientSide()) {
            return clientRatio;
        }
        return core.outputPermille();
    }

    public boolean lit() {
        if (level != null && level.isClientSide()) {
            return clientLit;
        }
        return reactor != null && core.hot();
    }

    public StellarCore core() { return core; }

    public StellarFuelBuffer buffer() { return buffer; }

    /**
     * Item access to the two fuel slots. The menu uses this instance too, so a
     * player sees and changes exactly what a pipe moves.
     */
    public StellarFuelStorage fuelStorage() { return fuelStorage; }

    /** Output cap as per-mille of the rated output, 0-1000. */
    public int limitPermille() { return limitPermille; }

    public void setLimitPermille(int permille) {
        int next = Math.clamp(permille, 0, 1000);
        if (next != limitPermille) {
            limitPermille = next;
            setChanged();
        }
    }

    public void adjustLimit(int delta) {
        setLimitPermille(limitPermille + delta);
    }

    /**
     * Render values received from the server's update tag; the render getters return these on the
     * client instead of reading the core.
     */
    private int clientSlot = -1;
    private boolean clientLit;
    private int clientRatio;

    // Last state actually published to clients.
    private int sentRatio = -1;
    /**
     * Starts at a value renderSlot() never returns (-1 or a real slot), so the first sync always
     * sends.
     */
    private int sentSlot = Integer.MIN_VALUE;
    private boolean sentLit;

    public int utilities() { return found; }

    /** Tests pin the utility bits; formation still needs the real blocks. */
    public void forceUtilitiesForTest(int bits) {
        this.forcedUtilities = bits;
    }

    /** Try to form (or re-adopt) the reactor right now. */
    public void check(ServerLevel server) {
        tryForm(server);
    }

    public StellarPattern.Report diagnose(ServerLevel server) {
        return StellarPattern.diagnose(worldPosition,
                StellarParts.probe(server, StellarLedger.get(server), null));
    }

    /** Forget the formed reactor and restart the sweep. */
    void markUnformed(ServerLevel level) {
        if (reactor != null) {
            reactor = null;
            cursor = 0;
            setChanged();
        }
    }

    void tick(ServerLevel server) {
        long now = server.getGameTime();
        long slot = now + phase;

        // Unformed: try to form on a cadence; the core still steps.
        if (reactor == null) {
            if (slot % FORM_PERIOD == 0L) {
                tryForm(server);
            }
            unformedTick(server);
            syncRenderState(server);
            return;
        }

        // Formed: verify the shell on a rolling window, scan utilities less often.
        if (StellarParts.boxLoaded(server, reactor.origin())) {
            sweep(server);
        }
        // The sweep may have torn the reactor down this same tick, so re-check before touching
        // reactor.origin().
        if (reactor == null) {
            unformedTick(server);
            syncRenderState(server);
            return;
        }
        if (slot % UTILITY_PERIOD == 0L) {
            found = StellarUtilities.scan(server, reactor.origin(), worldPosition, now, cell, base);
        }

        buffer.feedDeuterium(core);
        buffer.feedHelium(core);

        // With no grid report the request stays zero, so the core idles at zero output instead of
        // guessing demand.
        var report = GridService.reportAt(server, worldPosition);
        long request = 0L;
        boolean brownOut = false;
        if (report != null) {
            request = StellarGrant.request(report.produced(), report.demanded(),
                    report.stored(), report.capacity(), report.charged(), report.wasted(), core.power());
            brownOut = StellarGrant.brownOut(report.demanded(), report.delivered());
        }
        // The operator ceiling caps what the core is asked for.
        request = Math.min(request, StellarNumbers.NAMEPLATE * limitPermille / 1000L);

        // Captured before stepping so a phase change can be persisted straight away instead of
        // waiting for the FORM_PERIOD save.
        SunPhase before = core.phase();
        int utilities = found | forcedUtilities;
        core.step((utilities & Utility.VACUUM.bit()) != 0,
                (utilities & Utility.COOLANT.bit()) != 0, false, request);
        // Ask must follow the step, since charging() depends on the phase the step just set.
        chargeNow = core.chargeDemand(brownOut);

        offerToGrid(server);

        // Besides phase changes, mark dirty once per FORM_PERIOD so capacitor and fuel drift still
        // gets saved.
        if (before != core.phase() || slot % FORM_PERIOD == 0L) {
            setChanged();
        }
        syncRenderState(server);
    }

    /** Offer either the sliced banks or this controller itself to the grid. */
    private void offerToGrid(ServerLevel server) {
        // Either the banks or this controller is offered, never both, so the same output is not
        // counted twice.
        if (banks.slice(worldPosition, produce(), demand())) {
            for (int i = 0; i < banks.count(); i++) {
                GridService.offer(server, banks.get(i));
            }
        } else {
            GridService.offer(server, this);
        }
    }

    /**
     * Replicate what the renderer reads, only when it moved. Slot and lit are
     * exact; the ratio counts only at 1% steps or when it crosses zero.
     */
    private void syncRenderState(ServerLevel server) {
        int slot = renderSlot();
        boolean lit = lit();
        int ratio = core.outputPermille();
        // Re-send when the ratio moves 10 per-mille (1%) or more, or when it starts or stops being
        // zero, so the renderer still sees exact on/off.
        boolean ratioMoved = Math.abs(ratio - sentRatio) >= 10
                || (ratio == 0) != (sentRatio == 0);
        if (slot == sentSlot && lit == sentLit && !ratioMoved) {
            return;
        }
        sentSlot = slot;
        sentLit = lit;
        sentRatio = ratio;
        // UPDATE_CLIENTS sends the update to clients without a neighbour update; the client reads
        // getUpdateTag().
        server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    private void unformedTick(ServerLevel server) {
        // Unformed, the core steps with no vacuum, no coolant and no request, so it can only
        // charge, wait or quench, never produce.
        core.step(false, false, false, 0L);
        chargeNow = 0L;
        // Clearing found makes utility bits start from a fresh scan after the next formation.
        found = 0;
        offerToGrid(server);
    }

    private void tryForm(ServerLevel server) {
        StellarLedger ledger = StellarLedger.get(server);
        StellarLedger.Reactor mine = ledger.byController(worldPosition);
        // Token already in the ledger, e.g. after a chunk reload; adopt it without re-running the
        // pattern search.
        if (mine != null) { // Re-adopt our own token.
            reactor = mine;
            faceOutward(server, mine.slot());
            return;
        }
        StellarPattern.Formation formation = StellarPattern.find(worldPosition,
                StellarParts.probe(server, ledger, null));
        // Form only when the whole box is loaded, so later sweeps don't start on a partly unknown
        // shell.
        if (formation == null || !StellarParts.boxLoaded(server, formation.origin())) {
            return;
        }
        StellarLedger.Reactor made = new StellarLedger.Reactor(formation.origin(),
                worldPosition, formation.slot());
        // A false return means the ledger refused the token, and the controller stays unformed.
        if (ledger.add(made)) {
            reactor = made;
            cursor = 0;
            faceOutward(server, formation.slot());
            setChanged();
        }
    }

    private void faceOutward(ServerLevel server, int slot) {
        BlockState state = server.getBlockState(worldPosition);
        Direction outward = StellarGeometry.slotDirection(slot);
        if (state.getBlock() instanceof StellarControllerBlock
                && state.getValue(StellarControllerBlock.FACING) != outward) {
            server.setBlock(worldPosition, state.setValue(StellarControllerBlock.FACING, outward),
                    Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Verify a rolling window of the shell against the running body. Any loaded
     * cell that doesn't match the expected part tears the whole reactor down.
     */
    private void sweep(ServerLevel server) {
        StellarLedger ledger = StellarLedger.get(server);
        StellarLedger.Reactor r = reactor;
        for (int k = 0; k < SWEEP_PER_TICK; k++) {
            int index = cursor;
            // Cursor wraps over 16384 cells; at 820 cells per tick a full pass takes about 20
            // ticks, matching SWEEP_PERIOD.
            cursor = (cursor + 1) % StellarGeometry.BOX;
            cell.set(r.origin().getX() + StellarGeometry.x(index),
                    r.origin().getY() + StellarGeometry.y(index),
                    r.origin().getZ() + StellarGeometry.z(index));
            // Unloaded cells are skipped, not treated as broken; the cursor still moves past them.
            if (!server.isLoaded(cell)) {
                continue;
            }
            StellarGeometry.Part want = StellarGeometry.wanted(index, r.slot());
            StellarGeometry.Part got = StellarParts.kindOf(server.getBlockState(cell));
            boolean intact;
            if (want == StellarGeometry.Part.AIR) {
                intact = got == StellarGeometry.Part.AIR;
            } else {
                // the exact part AND registered to this reactor – a same-kind
                // part belonging to another reactor doesn't count
                intact = got == want && r.equals(ledger.at(cell));
            }
            if (!intact) {
                // The first mismatch tears the reactor down and stops this tick's sweep; unform is
                // expected to clear reactor through markUnformed.
                StellarParts.unform(server, r, true);
                return;
            }
        }
    }

    // ---- grid participant --------------------------------------------------

    @Override public BlockPos gridPos() { return worldPosition; }

    @Override public long produce() { return reactor == null ? 0L : core.power(); }

    @Override public long demand() { return reactor == null ? 0L : chargeNow; }

    @Override public void receive(long joules) {
        if (reactor != null) {
            core.charge(joules);
        }
    }

    // ---- persistence and teardown -----------------------------------------

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel server) {
            // Looked up by position through the ledger rather than the reactor field, so a token
            // is unformed even if this instance never adopted it.
            StellarLedger.Reactor mine = StellarLedger.get(server).byController(pos);
            if (mine != null) {
                StellarParts.unform(server, mine, true);
            }
            dropItems(server, pos, OukaItems.FUSION_CORE_DEUTERIUM, buffer.deuterium());
            dropItems(server, pos, OukaItems.FUSION_CORE_HELIUM3, buffer.helium());
        }
    }

    private static void dropItems(ServerLevel server, BlockPos pos, Item item, int count) {
        int left = count;
        // Split into stacks of at most 64 so large buffers (up to 4096) drop as valid stacks.
        while (left > 0) {
            int n = Math.min(left, 64);
            Block.popResource(server, pos, new ItemStack(item, n));
            left -= n;
        }
    }

    public Component status() {
        SunPhase phase = core.phase();
        return Component.translatable("ouka.stellar.status",
                Component.translatable(phase.key()),
                EnergyFormat.watts(core.power()),
                EnergyFormat.joules(core.capacitor()),
                buffer.deuterium(), buffer.helium());
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(TAG_PHASE, core.phase().ordinal());
        output.putLong(TAG_CAPACITOR, core.capacitor());
        output.putLong(TAG_FUEL, core.fuel());
        output.putLong(TAG_HELIUM, core.helium());
        output.putLong(TAG_POWER, core.power());
        output.putInt(TAG_PULSE, core.pulse());
        output.putInt(TAG_BURN, core.burn());
        output.putInt(TAG_HOLD, core.hold());
        output.putInt(TAG_HOT, core.hot() ? 1 : 0);
        output.putInt(TAG_DEUTERIUM_ITEMS, buffer.deuterium());
        output.putInt(TAG_HELIUM_ITEMS, buffer.helium());
        output.putInt(TAG_LIMIT, limitPermille);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        SunPhase[] phases = SunPhase.values();
        // Ordinal is clamped so a bad or out-of-range saved phase cannot index past the enum.
        int ordinal = Math.clamp(input.getIntOr(TAG_PHASE, 0), 0, phases.length - 1);
        core.restore(phases[ordinal],
                input.getLongOr(TAG_CAPACITOR, 0L),
                input.getLongOr(TAG_FUEL, 0L),
                input.getLongOr(TAG_HELIUM, 0L),
                input.getLongOr(TAG_POWER, 0L),
                input.getIntOr(TAG_PULSE, 0),
                input.getIntOr(TAG_BURN, 0),
                input.getIntOr(TAG_HOLD, 0),
                input.getIntOr(TAG_HOT, 0) != 0);
        buffer.restore(input.getIntOr(TAG_DEUTERIUM_ITEMS, 0), input.getIntOr(TAG_HELIUM_ITEMS, 0));
        limitPermille = Math.clamp(input.getIntOr(TAG_LIMIT, 1000), 0, 1000);
        // Render fields only arrive in the update tag; world saves lack them, so the defaults
        // apply on load.
        clientSlot = input.getIntOr(TAG_RENDER_SLOT, -1);
        clientLit = input.getIntOr(TAG_RENDER_LIT, 0) != 0;
        clientRatio = input.getIntOr(TAG_RENDER_RATIO, 0);
    }

    // ---- menu + geckolib ---------------------------------------------------

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) { return worldPosition; }

    @Override
    public Component getDisplayName() { return getBlockState().getBlock().getName(); }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return StellarMenu.server(containerId, inventory, this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<StellarControllerBlockEntity>("core",
                0, test -> test.setAndContinue(lit() ? PULSE : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // This tag carries only render state, so clients never get fuel or capacitor numbers
        // through it.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.putInt(TAG_RENDER_SLOT, renderSlot());
        output.putInt(TAG_RENDER_LIT, lit() ? 1 : 0);
        output.putInt(TAG_RENDER_RATIO, core.outputPermille());
        return output.buildResult();
    }
}
