/*
 * Holds the Hayate's simulation state and its exchange with the grid and with clients. Each server
 * tick runs in order: it samples the wind, scans part of the blade sweep, checks once a second
 * that the structure is whole, and updates the storm and calm flags. It then picks a status from
 * the network's request, steers the rotor, ramps the output, and possibly sends an update. Clients
 * get a quantised snapshot through getUpdateTag. loadAdditional tells that snapshot apart from a
 * disk save by whether s_status is present. The client rotor then animates on its own towards the
 * synced targets.
 */
package com.ralvivio.v1.industry.wind;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaMenus;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.PartMachineEntity;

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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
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
 * The Hayate's state: {@link WindRotor}, wind, demand and output, and a watch
 * over the cells the blades sweep. Clients receive it in quantised steps and
 * only animate the rotor towards the synced targets.
 */
public class HayateBlockEntity extends BlockEntity implements
        GridParticipant, PartMachineEntity, ExtendedMenuProvider<BlockPos> {
    /**
     * Must match the number of slots quantise fills, indices 0 to 8.
     */
    private static final int QUANTITIES = 9;

    private final WindRotor rotor = new WindRotor();
    private final BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();

    /**
     * quantities is refilled on every sync check. sentQuantities keeps the snapshot last sent, so
     * sync can tell whether anything visible changed.
     */
    private final int[] quantities = new int[QUANTITIES];
    private final int[] sentQuantities = new int[QUANTITIES];

    private WindStatus status = WindStatus.NO_DEMAND;
    private boolean stormed;
    private boolean calm;
    private boolean placed;
    private boolean dropSuppressed;

    /**
     * Counter fed back through HayateTurbine.holdAfter each tick and then used by stormedAfter.
     */
    private int stormHold;
    private long output;
    /**
     * blockedAt is the obstruction currently reported. passFirst is the first obstruction found
     * during the scan pass in progress, and it replaces blockedAt when that pass ends.
     */
    private @Nullable BlockPos blockedAt;
    private @Nullable BlockPos passFirst;
    /**
     * Index of the next sweep cell to scan. It wraps to 0 after HayateKeepOut.COUNT.
     */
    private int scanFrom;
    private int scanPasses;
    private long ticksRun;

    private double wind;
    private double windFrom;
    /**
     * -1 until the first server tick samples the wind.
     */
    private long sampledAt = -1L;
    /**
     * salt and shear are worked out once on the first server tick. They are not saved, so they are
     * recomputed after every load.
     */
    private boolean primed;
    private long salt;
    private double shear = 1.0;
    private boolean forced;
    private double forcedSpeed;
    private double forcedFrom;

    /**
     * False until the first server tick ends, so the status found right after loading plays no
     * sound.
     */
    private boolean armed;
    private boolean sentOnce;
    private WindStatus sentStatus = WindStatus.NO_DEMAND;
    private long lastSent;

    private double pitchTargetNow = 90;
    private double rpmTargetNow;
    private boolean mayYawNow;

    /**
     * Client side only: stays false until the first sync has placed the rotor, and clientTick does
     * nothing until then.
     */
    private boolean synced;
    private double targetYaw;
    private double targetPitch = 90;
    private double targetRpm;
    private boolean targetMayYaw;

    /**
     * Keys for the disk save written by saveAdditional.
     */
    private static final String TAG_YAW = "yaw";
    private static final String TAG_PITCH = "pitch";
    private static final String TAG_RPM = "rpm";
    private static final String TAG_PHASE = "phase";
    private static final String TAG_YAWING = "yawing";
    private static final String TAG_STORM = "storm";
    private static final String TAG_CALM = "calm";
    private static final String TAG_PLACED = "placed";
    private static final String TAG_STATUS = "status";
    private static final String TAG_OUTPUT = "output";
    private static final String TAG_STORM_HOLD = "storm_hold";
    private static final String TAG_BLOCKED = "blocked";

    /**
     * Keys for the client snapshot written by getUpdateTag. Values are quantised steps, except
     * s_out and s_flags.
     */
    private static final String TAG_S_YAW = "s_yaw";
    private static final String TAG_S_PITCH = "s_pitch";
    private static final String TAG_S_RPM = "s_rpm";
    private static final String TAG_S_PHASE = "s_phase";
    private static final String TAG_S_YAW_TO = "s_yaw_to";
    private static final String TAG_S_PITCH_TO = "s_pitch_to";
    private static final String TAG_S_RPM_TO = "s_rpm_to";
    private static final String TAG_S_STATUS = "s_status";
    private static final String TAG_S_FLAGS = "s_flags";
    private static final String TAG_S_WIND = "s_wind";
    private static final String TAG_S_FROM = "s_from";
    private static final String TAG_S_OUT = "s_out";

    public HayateBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.WIND_TURBINE_HAYATE, pos, state);
    }

    public WindRotor rotor() { return rotor; }
    public WindStatus state() { return status; }
    public double windSpeed() { return wind; }
    public double windFrom() { return windFrom; }
    public long output() { return output; }
    public double hubY() { return worldPosition.getY() + HayateGeometry.HUB_Y; }
    public @Nullable BlockPos blockedAt() { return blockedAt; }
    public int scanPasses() { return scanPasses; }
    public long ticksRun() { return ticksRun; }

    /**
     * Forced wind replaces the sampled field only in levels that have weather; with no weather the
     * speed stays 0 either way.
     */
    public void forceWind(double speed, double fromDegrees) {
        forced = true;
        forcedSpeed = speed;
        forcedFrom = fromDegrees;
    }

    public void releaseWind() {
        forced = false;
    }

    @Override public BlockPos gridPos() { return worldPosition; }
    @Override public long produce() { return output; }

    public static void serverTick(Level level, BlockPos pos, BlockState state, HayateBlockEntity be) {
        if (!(level instanceof ServerLevel server))
            return;
        // Offered to the grid on every tick, before anything else can return early.
        GridService.offer(server, be);

        long now = server.getGameTime();
        be.ticksRun++;

        if (!be.primed) {
            // The salt mixes the world seed with the hash of the dimension's identifier, so each
            // dimension gets its own wind pattern.
            be.salt = WindField.salt(server.getSeed(), server.dimension().identifier().toString().hashCode());
            be.shear = WindField.shear(pos.getY() + HayateGeometry.HUB_Y, server.getSeaLevel());
            be.primed = true;
        }

        double speed;
        double from;
        boolean weather = level.canHaveWeather();
        // Without weather the wind is calm, and the last direction is kept so the rotor is not
        // turned.
        if (!weather) {
            speed = 0;
            from = be.windFrom;
        } else if (be.forced) {
            speed = be.forcedSpeed;
            from = be.forcedFrom;
        } else {
            double rain = server.getRainLevel(1);
            double thunder = server.getThunderLevel(1);
            speed = WindField.speed(be.salt, now, rain, thunder, be.shear);
            from = WindField.fromDegrees(be.salt, now, thunder);
        }
        be.wind = speed;
        be.windFrom = from;
        be.sampledAt = now;

        // Runs once for a newly placed turbine: the rotor faces the wind with pitch 90 and rpm 0.
        // Its phase comes from the position modulo 360, so neighbouring turbines start out of
        // step.
        if (!be.placed) {
            be.rotor.set(from, 90.0, 0,
                    Math.floorMod(pos.asLong(), 360L), false);
            be.placed = true;
        }

        be.watchTheSweep(server, pos);

        // once a second, take the whole structure down if any of its cells is gone
        if (Math.floorMod(now + pos.asLong(), 20L) == 0
                && !OukaBlocks.WIND_TURBINE_HAYATE.isWhole(level, pos, state.getValue(HayateBlock.FACING))) {
            // Returning here skips the status, output and sync steps for a structure that has just
            // been removed.
            be.dismantle(server);
            return;
        }

        // The hold is updated first, because stormedAfter reads the new value.
        be.stormHold = HayateTurbine.holdAfter(be.stormHold, speed);
        be.stormed = HayateTurbine.stormedAfter(be.stormed, be.stormHold, speed);
        be.calm = HayateTurbine.calmAfter(be.calm, speed);

        // what the network this turbine sits on asks of it; nothing without a network
        GridService.NetworkReport report = GridService.reportAt(server, pos);
        // With no network report the request is 0.
        long request = report == null ? 0 : HayateTurbine.grant(
                report.produced(), be.output, report.demanded(), report.capacity(),
                report.stored(), report.wasted());

        WindStatus before = be.status;
        // blockedAt comes from watchTheSweep above, so a new obstruction affects the status on the
        // same tick.
        WindStatus next = HayateTurbine.pick(weather, be.blockedAt != null,
                be.stormed, be.calm, report != null, request);
        be.status = next;

        // how far the rotor is turned away from the wind
        double yawError = WindRotor.wrapSigned(from - be.rotor.yaw);
        be.pitchTargetNow = HayateTurbine.pitchTarget(next, speed, yawError, request);
        be.rpmTargetNow = HayateTurbine.rpmTarget(next, speed, be.rotor.pitch);
        be.mayYawNow = HayateTurbine.mayYaw(next, speed);

        be.rotor.advance(from, be.mayYawNow, be.pitchTargetNow, be.rpmTargetNow);

        // output follows what the rotor can deliver at its yaw and pitch after this step
        double capacity = HayateTurbine.capacity(speed, WindRotor.wrapSigned(from - be.rotor.yaw), be.rotor.pitch);
        long target = HayateTurbine.outputTarget(next, request, capacity);
        be.settleOutput(target);

        // no sound for the status found on the first tick after loading
        boolean statusChanged = next != before;
        // Sound plays only on a real change after the first tick.
        if (be.armed && statusChanged)
            be.announce(server, before, next);
        be.armed = true;

        // Besides status changes, the entity is marked dirty every 100 ticks, offset by position
        // as with the wholeness check.
        if (statusChanged || Math.floorMod(now + pos.asLong(), 100L) == 0)
            be.setChanged();
        be.sync(server, pos, now);
    }

    /**
     * Output moves at most HayateTuning.RAMP per tick towards the target and never drops below 0.
     * For example, from 100 with a target of 0, it falls by RAMP each tick until it reaches 0.
     */
    private void settleOutput(long target) {
        long next = Math.clamp(target, output - HayateTuning.RAMP, output + HayateTuning.RAMP);
        output = Math.max(0, next);
    }

    /**
     * The brake sound plays when a running turbine enters STORM or BLOCKED. The start sound plays
     * when a stopped turbine starts running; other changes are silent.
     */
    private void announce(ServerLevel server, WindStatus before, WindStatus next) {
        if (!before.stopped() && (next == WindStatus.STORM || next == WindStatus.BLOCKED))
            sound(server, OukaSounds.WIND_BRAKE);
        else if (before.stopped() && !next.stopped())
            sound(server, OukaSounds.WIND_START);
    }

    private void sound(ServerLevel server, SoundEvent event) {
        server.playSound(null, worldPosition.above(33), event, SoundSource.BLOCKS, 3f, 1f);
    }

    /**
     * Spreads the sweep scan over ticks, with at most SCAN_PER_TICK cells each, and the last batch
     * shortened to reach COUNT exactly. A new obstruction is reported at once if none was
     * reported. A cleared one keeps being reported until a whole pass finds nothing, because
     * blockedAt only becomes null at the wrap, when it takes the pass's passFirst.
     */
    private void watchTheSweep(ServerLevel server, BlockPos pos) {
        int count = Math.min(HayateKeepOut.SCAN_PER_TICK, HayateKeepOut.COUNT - scanFrom);
        int found = HayateKeepOut.scan(server, pos, scanFrom, count, false, scratch);
        if (found >= 0) {
            if (passFirst == null)
                passFirst = scratch.immutable();
            if (blockedAt == null)
                blockedAt = passFirst;
        }
        scanFrom += count;
        if (scanFrom >= HayateKeepOut.COUNT) {
            scanFrom = 0;
            scanPasses++;
            blockedAt = passFirst;
            passFirst = null;
        }
    }

    /**
     * Walks the layout from the last part index down, skipping the base. It removes only cells
     * that still hold this block, then removes the base itself last.
     */
    void dismantle(ServerLevel server) {
        Direction facing = getBlockState().getValue(HayateBlock.FACING);
        for (int part = HayateBlock.LAYOUT.parts() - 1; part >= 0; part--) {
            if (part == HayateBlock.LAYOUT.base())
                continue;
            BlockPos cell = HayateBlock.LAYOUT.cell(worldPosition, facing, part);
            if (server.getBlockState(cell).is(OukaBlocks.WIND_TURBINE_HAYATE))
                server.removeBlock(cell, false);
        }
        server.removeBlock(worldPosition, false);
    }

    /**
     * Compares the current quantised snapshot with the last one sent, and lets
     * WindTurbine.shouldSend decide from the timing and the two change flags. After a send it
     * records what went out. sendBlockUpdated is what makes the client receive getUpdatePacket and
     * so getUpdateTag.
     */
    private void sync(ServerLevel server, BlockPos pos, long now) {
        quantise(quantities);
        boolean changed = false;
        for (int i = 0; i < QUANTITIES; i++) {
            if (quantities[i] != sentQuantities[i]) {
                changed = true;
                break;
            }
        }
        // Counts as a status change until the first send, so an initial update is always
        // considered.
        boolean statusChanged = !sentOnce || status != sentStatus;
        if (!WindTurbine.shouldSend(now, lastSent, statusChanged, changed))
            return;
        System.arraycopy(quantities, 0, sentQuantities, 0, QUANTITIES);
        sentStatus = status;
        sentOnce = true;
        lastSent = now;
        BlockState state = getBlockState();
        server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Used only to detect changes. q[7] packs the status ordinal times 2, plus 1 for mayYaw, plus
     * 16 for yawing: ordinal 3 with both set gives 6 + 1 + 16 = 23. q[8] packs wind steps in
     * millions with output capped at 999,999: 12 wind steps and output 3,400 give 12,003,400.
     */
    private void quantise(int[] q) {
        q[0] = WindTurbine.angleSteps(rotor.yaw);
        q[1] = WindTurbine.fineSteps(rotor.pitch);
        q[2] = WindTurbine.fineSteps(rotor.rpm);
        q[3] = WindTurbine.angleSteps(rotor.phase);
        q[4] = WindTurbine.angleSteps(windFrom);
        q[5] = WindTurbine.fineSteps(pitchTargetNow);
        q[6] = WindTurbine.fineSteps(rpmTargetNow);
        q[7] = status.ordinal() * 2 + (mayYawNow ? 1 : 0) + (rotor.yawing ? 16 : 0);
        q[8] = WindTurbine.windSteps(wind) * 1_000_000 + (int) Math.min(999_999, output);
    }

    /**
     * Runs the same rotor step as the server, but towards the synced targets instead of live wind.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, HayateBlockEntity be) {
        if (!be.synced)
            return;
        be.rotor.advance(be.targetYaw, be.targetMayYaw, be.targetPitch, be.targetRpm);
    }

    /**
     * When set, removing the block drops no item; otherwise preRemoveSideEffects drops one item of
     * this block on the server.
     */
    @Override
    public void suppressDrop() {
        dropSuppressed = true;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (!(level instanceof ServerLevel server))
            return;
        if (!dropSuppressed)
            Block.popResource(server, pos, new ItemStack(getBlockState().getBlock().asItem()));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.ouka.wind_turbine_hayate");
    }

    /**
     * The position sent to the client when the menu opens.
     */
    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return HayateMenu.server(OukaMenus.HAYATE, containerId, this);
    }

    /**
     * Only simulation state is saved. Sync bookkeeping, salt and shear are not, and blockedAt is
     * written only when present.
     */
    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putDouble(TAG_YAW, rotor.yaw);
        out.putDouble(TAG_PITCH, rotor.pitch);
        out.putDouble(TAG_RPM, rotor.rpm);
        out.putDouble(TAG_PHASE, rotor.phase);
        out.putBoolean(TAG_YAWING, rotor.yawing);
        out.putBoolean(TAG_STORM, stormed);
        out.putBoolean(TAG_CALM, calm);
        out.putBoolean(TAG_PLACED, placed);
        out.putInt(TAG_STATUS, status.ordinal());
        out.putLong(TAG_OUTPUT, output);
        out.putInt(TAG_STORM_HOLD, stormHold);
        if (blockedAt != null)
            out.store(TAG_BLOCKED, BlockPos.CODEC, blockedAt);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Only client snapshots carry s_status, so the -1 default marks a disk save.
        int syncedStatus = in.getIntOr(TAG_S_STATUS, -1);
        if (syncedStatus >= 0) {
            loadSynced(in, syncedStatus);
            return;
        }
        rotor.set(in.getDoubleOr(TAG_YAW, 0),
                in.getDoubleOr(TAG_PITCH, 90.0),
                in.getDoubleOr(TAG_RPM, 0),
                in.getDoubleOr(TAG_PHASE, 0),
                in.getBooleanOr(TAG_YAWING, false));
        stormed = in.getBooleanOr(TAG_STORM, false);
        calm = in.getBooleanOr(TAG_CALM, false);
        placed = in.getBooleanOr(TAG_PLACED, false);
        // Negative saved values are raised to 0.
        output = Math.max(0L, in.getLongOr(TAG_OUTPUT, 0L));
        stormHold = Math.max(0, in.getIntOr(TAG_STORM_HOLD, 0));
        blockedAt = in.read(TAG_BLOCKED, BlockPos.CODEC).orElse(null);
        // Unknown ordinals are mapped by WindStatus.byOrdinal.
        status = WindStatus.byOrdinal(in.getIntOr(TAG_STATUS, WindStatus.NO_DEMAND.ordinal()));
        // a BLOCKED status without a saved position falls back to NO_DEMAND
        if (status == WindStatus.BLOCKED && blockedAt == null)
            status = WindStatus.NO_DEMAND;
    }

    /**
     * The targets and displayed values always take the snapshot. The rotor itself is reset only on
     * the first sync or when WindTurbine.needsReset finds it too far off; otherwise it keeps
     * animating smoothly towards the targets. Flag bit 1 is mayYaw and bit 2 is yawing.
     */
    private void loadSynced(ValueInput in, int statusOrdinal) {
        status = WindStatus.byOrdinal(statusOrdinal);
        int flags = in.getIntOr(TAG_S_FLAGS, 0);
        double yaw = WindTurbine.angleFromSteps(in.getIntOr(TAG_S_YAW, 0));
        double pitch = WindTurbine.fineFromSteps(in.getIntOr(TAG_S_PITCH, 0));
        double rpm = WindTurbine.fineFromSteps(in.getIntOr(TAG_S_RPM, 0));
        double phase = WindTurbine.angleFromSteps(in.getIntOr(TAG_S_PHASE, 0));
        targetYaw = WindTurbine.angleFromSteps(in.getIntOr(TAG_S_YAW_TO, 0));
        targetPitch = WindTurbine.fineFromSteps(in.getIntOr(TAG_S_PITCH_TO, 0));
        targetRpm = WindTurbine.fineFromSteps(in.getIntOr(TAG_S_RPM_TO, 0));
        targetMayYaw = (flags & 1) != 0;
        wind = WindTurbine.windFromSteps(in.getIntOr(TAG_S_WIND, 0));
        windFrom = WindTurbine.angleFromSteps(in.getIntOr(TAG_S_FROM, 0));
        output = in.getLongOr(TAG_S_OUT, 0L);
        if (!synced || WindTurbine.needsReset(rotor, yaw, pitch, rpm, phase)) {
            rotor.set(yaw, pitch, rpm, phase, (flags & 2) != 0);
            synced = true;
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Problems during writing are discarded rather than reported.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        out.putInt(TAG_S_YAW, WindTurbine.angleSteps(rotor.yaw));
        out.putInt(TAG_S_PITCH, WindTurbine.fineSteps(rotor.pitch));
        out.putInt(TAG_S_RPM, WindTurbine.fineSteps(rotor.rpm));
        out.putInt(TAG_S_PHASE, WindTurbine.angleSteps(rotor.phase));
        out.putInt(TAG_S_YAW_TO, WindTurbine.angleSteps(rotor.yaw));
        out.putInt(TAG_S_PITCH_TO, WindTurbine.fineSteps(pitchTargetNow));
        out.putInt(TAG_S_RPM_TO, WindTurbine.fineSteps(rpmTargetNow));
        out.putInt(TAG_S_STATUS, status.ordinal());
        out.putInt(TAG_S_FLAGS, (mayYawNow ? 1 : 0) | (rotor.yawing ? 2 : 0));
        out.putInt(TAG_S_WIND, WindTurbine.windSteps(wind));
        out.putInt(TAG_S_FROM, WindTurbine.angleSteps(windFrom));
        // Output is sent in full, unlike the capped value used in quantise.
        out.putLong(TAG_S_OUT, output);
        return out.buildResult();
    }
}
