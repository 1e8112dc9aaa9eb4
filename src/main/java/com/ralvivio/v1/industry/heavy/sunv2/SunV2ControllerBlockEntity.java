package com.ralvivio.v1.industry.heavy.sunv2;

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
 * The core itself: it owns the formation scan, the core state, the fuel buffer,
 * the utilities and the grid output, and glues {@link SunV2Ledger},
 * {@link SunV2Pattern}, {@link SunV2Geometry}, {@link SunV2Core}, {@link SunV2Utilities}
 * and {@link SunV2FuelBuffer} to the world and to the client. Ticking is spread
 * out: formation attempts every FORM_PERIOD; a slice of the 4096 cells is swept
 * by the shell watchdog every tick; the utility scan runs every UTILITY_PERIOD.
 */
public class SunV2ControllerBlockEntity extends BlockEntity
        implements GridParticipant,
                ExtendedMenuProvider<BlockPos>,
                GeoBlockEntity {
    public static final RawAnimation PULSE = RawAnimation.begin().thenLoop("animation.sun_v2_core.pulse");
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.sun_v2_core.idle");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Formation retry period. */
    public static final int FORM_PERIOD = 20;
    /** The full 4096-cell structure is re-verified over this many ticks. */
    public static final int SWEEP_PERIOD = 20;
    /** Cells read per tick by the shell watchdog, so one pass fits in SWEEP_PERIOD ticks. */
    public static final int SWEEP_PER_TICK = 205;
    /** Utility rescan period. */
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

    private final SunV2Core core = new SunV2Core();
    private final SunV2FuelBuffer buffer = new SunV2FuelBuffer();
    /**
     * Banks route received energy back into this controller's receive.
     */
    private final SunV2Banks banks = new SunV2Banks(this);
    private final SunV2FuelStorage fuelStorage = new SunV2FuelStorage(() -> buffer, this::setChanged);
    private final BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
    private final BlockPos.MutableBlockPos base = new BlockPos.MutableBlockPos();
    /**
     * Offsets the periodic checks so neighbouring controllers do not all scan on the same tick.
     */
    private final long phase;

    private SunV2Ledger.Reactor reactor;
    private int cursor;
    private int found;
    /**
     * OR-ed with the scanned bits in tick, so forced bits stay on even when the scan finds
     * nothing.
     */
    private int forcedUtilities; // test seam: forced utility bits
    private long chargeNow;
    private int limitPermille = 1000;

    public SunV2ControllerBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.SUN_V2_CONTROLLER, pos, state);
        // Masking with 0x7fff_ffff keeps phase non-negative, so t % PERIOD is never negative.
        this.phase = pos.hashCode() & 0x7fff_ffffL;
    }

    public static void serverTick(
            Level level, BlockPos pos, BlockState state, SunV2ControllerBlockEntity controller) {
        if (level instanceof ServerLevel serverLevel) {
            controller.tick(serverLevel);
        }
    }

    // ------------------------------------------------------------------
    // state
    // ------------------------------------------------------------------

    public boolean formed() {
        // Formation lives only in memory; after a load it is found again through the ledger.
        return reactor != null;
    }

    public SunV2Ledger.Reactor reactor() {
        return reactor;
    }

    /**
     * The formed reactor's slot, or -1 when not formed. Server-authoritative; the
     * client reads the synced mirror.
     */
    public int renderSlot() {
        if (level != null && level.isClientSide()) {
            return clientSlot;
        }
        return reactor == null ? -1 : reactor.slot();
    }

    /** Core output over rated, permille. */
    public int renderRatio() {
        if (level != null && level.isClientSide()) {
            return clientRatio;
        }
        return core.outputPermille();
    }

    /**
     * Whether this core should look lit: formed and hot. Server-authoritative; the
     * client reads the mirror synced by {@code getUpdateTag}.
     */
    public boolean lit() {
        if (level != null && level.isClientSide()) {
            return clientLit;
        }
        return reactor != null && core.hot();
    }

    public SunV2Core core() {
        return core;
    }

    public SunV2FuelBuffer buffer() {
        return buffer;
    }

    public SunV2FuelStorage fuelStorage() {
        return fuelStorage;
    }

    /**
     * The operator's power cap in permille, persisted; it caps the energy the
     * core requests from the grid. 1000 = uncapped.
     */
    public int limitPermille() {
        return limitPermille;
    }

    public void setLimitPermille(int permille) {
        // Values outside 0..1000 are clamped; an unchanged value leaves the block entity clean.
        int clamped = Math.clamp(permille, 0, 1000);
        if (clamped != limitPermille) {
            limitPermille = clamped;
            setChanged();
        }
    }

    /** Steps the cap by the given permille. */
    public void adjustLimit(int delta) {
        setLimitPermille(limitPermille + delta);
    }

    /** Client-side mirror of the server, for the renderer, synced by {@link #getUpdateTag}. */
    private int clientSlot = -1;

    private boolean clientLit;

    /** Client-side mirror of {@link SunV2Core#outputPermille}. */
    private int clientRatio;

    // what the server last broadcast, for change detection
    private int sentRatio = -1;
    /**
     * MIN_VALUE never equals a real slot or -1, so the first sync always sends an update.
     */
    private int sentSlot = Integer.MIN_VALUE;
    private boolean sentLit;

    /** Active utility bits (server-evaluated; test seam: {@link #forceUtilitiesForTest}). */
    public int utilities() {
        return found;
    }

    public void forceUtilitiesForTest(int bits) {
        this.forcedUtilities = bits;
    }

    // ------------------------------------------------------------------
    // formation / watchdog / grid tick
    // ------------------------------------------------------------------

    /** An immediate formation attempt. */
    public void check(ServerLevel level) {
        tryForm(level);
    }

    /** Which cell fails, and what it should be; null when there is nothing to report. */
    public SunV2Pattern.Report diagnose(ServerLevel level) {
        return SunV2Pattern.diagnose(
                worldPosition, SunV2Parts.probe(level, SunV2Ledger.get(level), null));
    }

    /** Forgets the formed reactor and restarts the sweep. */
    void markUnformed(ServerLevel level) {
        if (reactor != null) {
            reactor = null;
            // Restarts the sweep from cell 0 for the next formation.
            cursor = 0;
            setChanged();
        }
    }

    void tick(ServerLevel level) {
        long gt = level.getGameTime();
        long t = gt + phase;

        if (reactor == null) {
            if (t % FORM_PERIOD == 0) {
                tryForm(level);
            }
            unformedTick(level);
            syncRenderState(level);
            return;
        }

        // The sweep runs only while the box is loaded, so a half-loaded cube is not judged.
        if (SunV2Parts.boxLoaded(level, reactor.origin())) {
            sweep(level);
        }
        // The sweep may have unformed the reactor in this tick.
        if (reactor == null) {
            unformedTick(level);
            syncRenderState(level);
            return;
        }

        if (t % UTILITY_PERIOD == 0) {
            found = SunV2Utilities.scan(level, reactor.origin(), worldPosition, gt, cell, base);
        }

        buffer.feedDeuterium(core);
        buffer.feedHelium(core);

        // Size the request from the network's report, then cap it by the
        // operator limit.
        GridService.NetworkReport net = GridService.reportAt(level, worldPosition);
        long request = 0L;
        boolean brownOut = false;
        if (net != null) {
            request = SunV2Grant.request(
                    net.produced(), net.demanded(), net.stored(), net.capacity(), net.charged(), net.wasted(), core.power());
            brownOut = SunV2Grant.brownOut(net.demanded(), net.delivered());
        }
        // Hard cap of 1.5e12 J scaled by the limit; 500 permille gives 7.5e11. The product fits a
        // long.
        request = Math.min(request, SunV2Numbers.NAMEPLATE * limitPermille / 1000);

        SunPhase before = core.phase();
        int utilities = found | forcedUtilities;
        core.step(
                (utilities & Utility.VACUUM.bit()) != 0,
                (utilities & Utility.COOLANT.bit()) != 0,
                false,
                request);
        // brownOut is false whenever the network report is null.
        chargeNow = core.chargeDemand(brownOut);
        // Offered every tick, so flows and bank slices follow this tick's step.
        offerToGrid(level);

        // Saves on a phase change and once per sweep period, not every tick.
        if (before != core.phase() || t % SWEEP_PERIOD == 0) {
            setChanged();
        }
        syncRenderState(level);
    }

    /**
     * Offers the controller to the grid: itself when both flows fit a single
     * entry, otherwise the bank proxies that split them.
     */
    private void offerToGrid(ServerLevel level) {
        if (banks.slice(worldPosition, produce(), demand())) {
            for (int i = 0; i < banks.count(); i++) {
                GridService.offer(level, banks.get(i));
            }
        } else {
            GridService.offer(level, this);
        }
    }

    /**
     * Sends a block update when the slot, the lit state or the output ratio
     * (in ten-permille steps, or to/from zero) changed since the last broadcast.
     */
    private void syncRenderState(ServerLevel level) {
        int slot = renderSlot();
        boolean lit = lit();
        int ratio = core.outputPermille();
        // Example: going from 5 to 0 sends an update even though it moved less than 10.
        boolean ratioMoved = Math.abs(ratio - sentRatio) >= 10 || (ratio == 0) != (sentRatio == 0);
        if (slot != sentSlot || lit != sentLit || ratioMoved) {
            sentSlot = slot;
            sentLit = lit;
            sentRatio = ratio;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private void unformedTick(ServerLevel level) {
        // Not formed: the core idles with no output and no demand.
        core.step(false, false, false, 0);
        // Zero demand and zero production mean offerToGrid registers only the controller itself.
        chargeNow = 0;
        found = 0;
        offerToGrid(level);
    }

    private void tryForm(ServerLevel level) {
        SunV2Ledger ledger = SunV2Ledger.get(level);
        // Another controller position, or a reload, finds the existing entry first.
        SunV2Ledger.Reactor mine = ledger.byController(worldPosition);
        if (mine != null) {
            // Already registered in the ledger under this controller.
            reactor = mine;
            faceOutward(level, mine.slot());
            return;
        }
        SunV2Pattern.Formation f = SunV2Pattern.find(worldPosition, SunV2Parts.probe(level, ledger, null));
        // A match in a partly loaded box is not registered.
        if (f == null || !SunV2Parts.boxLoaded(level, f.origin())) {
            return;
        }
        SunV2Ledger.Reactor made = new SunV2Ledger.Reactor(f.origin(), worldPosition, f.slot());
        // If the ledger refuses the entry, this controller stays unformed and retries later.
        if (ledger.add(made)) {
            reactor = made;
            cursor = 0;
            faceOutward(level, f.slot());
            setChanged();
        }
    }

    /**
     * Turns the block's facing to the slot's outward direction; no change when
     * it already faces that way.
     */
    private void faceOutward(ServerLevel level, int slot) {
        BlockState state = level.getBlockState(worldPosition);
        Direction outward = SunV2Geometry.slotDirection(slot);
        if (state.getBlock() instanceof SunV2ControllerBlock
                && state.getValue(SunV2ControllerBlock.FACING) != outward) {
            level.setBlock(worldPosition, state.setValue(SunV2ControllerBlock.FACING, outward), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * One tick's slice of the watchdog: SWEEP_PER_TICK cells of the cube. A
     * mismatch in a loaded cell unforms the reactor immediately.
     */
    private void sweep(ServerLevel level) {
        SunV2Ledger ledger = SunV2Ledger.get(level);
        SunV2Ledger.Reactor r = reactor;
        for (int k = 0; k < SWEEP_PER_TICK; k++) {
            int idx = cursor;
            // Wraps at 4096, so successive ticks continue where the last one stopped.
            cursor = (cursor + 1) % SunV2Geometry.BOX;
            cell.set(
                    r.origin().getX() + SunV2Geometry.x(idx),
                    r.origin().getY() + SunV2Geometry.y(idx),
                    r.origin().getZ() + SunV2Geometry.z(idx));
            if (!level.isLoaded(cell)) {
                continue; // unloaded cells are skipped
            }
            SunV2Geometry.Part want = SunV2Geometry.wanted(idx, r.slot());
            SunV2Geometry.Part got = SunV2Parts.kindOf(level.getBlockState(cell));
            // Non-air cells must also be claimed by this same reactor in the ledger.
            boolean ok = want == SunV2Geometry.Part.AIR
                    ? got == SunV2Geometry.Part.AIR
                    : (got == want && r.equals(ledger.at(cell)));
            if (!ok) {
                // The first mismatch ends this tick's slice.
                SunV2Parts.unform(level, r, true);
                return;
            }
        }
    }

    // ------------------------------------------------------------------
    // GridParticipant
    // ------------------------------------------------------------------

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    @Override
    public long produce() {
        return reactor == null ? 0 : core.power();
    }

    @Override
    public long demand() {
        return reactor == null ? 0 : chargeNow;
    }

    @Override
    public void receive(long joules) {
        if (reactor != null) {
            core.charge(joules);
        }
    }

    // ------------------------------------------------------------------
    // destruction
    // ------------------------------------------------------------------

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel serverLevel) {
            // Removing the controller unforms its reactor.
            SunV2Ledger.Reactor mine = SunV2Ledger.get(serverLevel).byController(pos);
            if (mine != null) {
                SunV2Parts.unform(serverLevel, mine, true);
            }
            // Buffered fuel spills like a vanilla container's contents.
            dropItems(serverLevel, pos, OukaItems.FUSION_CORE_DEUTERIUM, buffer.deuterium());
            dropItems(serverLevel, pos, OukaItems.FUSION_CORE_HELIUM3, buffer.helium());
        }
    }

    /** Drops a buffered count of items at the controller, at most 64 per stack. */
    private static void dropItems(ServerLevel level, BlockPos pos, Item item, int count) {
        // Example: 130 items drop as 64, 64 and 2; zero or negative counts drop nothing.
        for (int left = count; left > 0; left -= Math.min(left, 64)) {
            Block.popResource(level, pos, new ItemStack(item, Math.min(left, 64)));
        }
    }

    // ------------------------------------------------------------------
    // display
    // ------------------------------------------------------------------

    /** The chat status line. */
    public Component status() {
        SunPhase ph = core.phase();
        return Component.translatable(
                "ouka.sun_v2.status",
                Component.translatable(ph.key()),
                EnergyFormat.watts(core.power()),
                EnergyFormat.joules(core.capacitor()),
                buffer.deuterium(),
                buffer.helium());
    }

    // ------------------------------------------------------------------
    // persistence (server-authoritative; the client only mirrors render state)
    // ------------------------------------------------------------------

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
        // Clamped so a corrupt or out-of-range ordinal cannot index outside phases.
        int ordinal = Math.clamp(input.getIntOr(TAG_PHASE, 0), 0, phases.length - 1);
        core.restore(
                phases[ordinal],
                input.getLongOr(TAG_CAPACITOR, 0L),
                input.getLongOr(TAG_FUEL, 0L),
                input.getLongOr(TAG_HELIUM, 0L),
                input.getLongOr(TAG_POWER, 0L),
                input.getIntOr(TAG_PULSE, 0),
                input.getIntOr(TAG_BURN, 0),
                input.getIntOr(TAG_HOLD, 0),
                input.getIntOr(TAG_HOT, 0) != 0);
        buffer.restore(input.getIntOr(TAG_DEUTERIUM_ITEMS, 0), input.getIntOr(TAG_HELIUM_ITEMS, 0));
        // A missing tag defaults to 1000, so older saves load uncapped.
        limitPermille = Math.clamp(input.getIntOr(TAG_LIMIT, 1000), 0, 1000);
        // The reactor is not loaded here: it is looked up in the ledger. Only the
        // render mirror written by getUpdateTag is restored.
        clientSlot = input.getIntOr(TAG_RENDER_SLOT, -1);
        clientLit = input.getIntOr(TAG_RENDER_LIT, 0) != 0;
        clientRatio = input.getIntOr(TAG_RENDER_RATIO, 0);
    }

    // ------------------------------------------------------------------
    // menu
    // ------------------------------------------------------------------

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
        return SunV2Menu.server(containerId, inventory, this);
    }

    // ------------------------------------------------------------------
    // GeckoLib: PULSE while lit(), IDLE otherwise.
    // ------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // lit() reads the client mirror here, so the animation follows the last sync.
        controllers.add(new AnimationController<>("core", 0, state ->
                state.setAndContinue(lit() ? PULSE : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ------------------------------------------------------------------
    // client sync (render state only)
    // ------------------------------------------------------------------

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only render state is sent; core, fuel and limit stay on the server.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.putInt(TAG_RENDER_SLOT, renderSlot());
        output.putInt(TAG_RENDER_LIT, lit() ? 1 : 0);
        output.putInt(TAG_RENDER_RATIO, core.outputPermille());
        return output.buildResult();
    }
}
