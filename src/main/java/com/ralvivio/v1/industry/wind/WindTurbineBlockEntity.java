/*
 * Runs a wind turbine on both logical sides. On the server, serverTick registers the turbine with
 * the grid service and samples the wind. It scans one slice of the rotor's swept space, checks
 * every 20 ticks that the structure is whole, and updates the storm and calm flags. It picks a
 * status from the grid report, advances the rotor and ramps the output, then sync decides whether
 * to push a quantised snapshot. getUpdateTag writes that snapshot under s_ keys; on the client,
 * loadAdditional spots those keys and stores targets that clientTick steers the local rotor
 * towards.
 */
package com.ralvivio.v1.industry.wind;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.PartMachineEntity;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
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
 * The turbine itself.
 * <p>
 * Server side it samples the wind, reads the grid's report, settles the
 * machine state and keeps the clients told. Client side it advances the rotor
 * towards the targets of the last synced snapshot.
 */
public class WindTurbineBlockEntity extends BlockEntity implements GridParticipant, PartMachineEntity {

    // ---- save keys ----------------------------------------------------------

    private static final String TAG_YAW = "yaw";
    /**
     * Disk keys, with TAG_YAW above; loadAdditional reads them only when the s_status key is
     * absent.
     */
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

    // ---- sync keys — the wire format ------------------------------------------

    private static final String TAG_S_YAW = "s_yaw";
    /**
     * The s_ prefix keeps wire keys apart from disk keys, so the presence of s_status alone tells
     * loadAdditional which kind of tag it holds.
     */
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

    /** Number of quantised values in a sync snapshot. */
    private static final int QUANTITIES = 12;

    /**
     * Eight 45-degree sectors indexed by compassKey: 0° maps to s, 90° to w, 180° to n and 270° to
     * e.
     */
    private static final String[] COMPASS = {
            "ouka.wind.compass.s", "ouka.wind.compass.sw", "ouka.wind.compass.w", "ouka.wind.compass.nw",
            "ouka.wind.compass.n", "ouka.wind.compass.ne", "ouka.wind.compass.e", "ouka.wind.compass.se"
    };

    /**
     * On the server this rotor is the working machine; on the client it is the mirror that
     * clientTick advances.
     */
    private final WindRotor rotor = new WindRotor();
    /**
     * WindKeepOut.scan writes a found obstruction here, so it is copied with immutable() before
     * being kept.
     */
    private final BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();

    // ---- the working machine state --------------------------------------------

    /** The snapshot as quantised this tick, and as last sent. */
    private final int[] quantities = new int[QUANTITIES];
    /**
     * sync compares this slot by slot with quantities and copies quantities over only when it
     * actually sends.
     */
    private final int[] sentQuantities = new int[QUANTITIES];

    /**
     * Saved as an ordinal; BLOCKED is only kept while blockedAt is set.
     */
    private WindStatus status = WindStatus.NO_DEMAND;
    /**
     * Hysteresis flags fed back into WindTurbine each tick and saved, so a reload resumes the same
     * storm or calm state.
     */
    private boolean stormed;
    private boolean calm;
    /**
     * Saved so the first-tick pose in serverTick is set once per turbine, not after every load.
     */
    private boolean placed;
    /**
     * Set through suppressDrop; stops preRemoveSideEffects from dropping the item.
     */
    private boolean dropSuppressed;

    /**
     * Counter threaded through WindTurbine.holdAfter each tick; clamped to at least 0 on load.
     */
    private int stormHold;

    /** Current power output. */
    private long output;

    /**
     * Obstruction the turbine is blocked by, or null when the last completed pass found nothing.
     */
    private @Nullable BlockPos blockedAt;
    /**
     * First obstruction seen in the pass now in progress; becomes blockedAt when the pass ends.
     */
    private @Nullable BlockPos passFirst;
    /**
     * Index into WindKeepOut's positions where the next slice starts; wraps to 0 at COUNT.
     */
    private int scanFrom;
    /** Number of completed sweeps of the swept space. */
    private int scanPasses;
    /** Number of server ticks this turbine has run. */
    private long ticksRun;

    // ---- the wind ---------------------------------------------------------------

    private double wind;
    /**
     * Degrees the wind comes from; kept unchanged in levels without weather so the rotor does not
     * swing.
     */
    private double windFrom;
    /**
     * Stays -1 until the first server tick samples the wind.
     */
    private long sampledAt = -1L;

    /**
     * Salt and shear need the seed and sea level, so they are computed on the first server tick;
     * primed is not saved and they are recomputed after each load.
     */
    private boolean primed;
    private long salt;
    private double shear = 1.0;

    /**
     * Set by forceWind; only used in levels that can have weather, since that check comes first.
     */
    private boolean forced;
    private double forcedSpeed;
    private double forcedFrom;

    // ---- the wire ---------------------------------------------------------------

    private boolean armed;
    /**
     * False until the first send, so sync treats the first tick as a status change.
     */
    private boolean sentOnce;
    private WindStatus sentStatus = WindStatus.NO_DEMAND;
    /**
     * Game time of the last send, passed to WindTurbine.shouldSend.
     */
    private long lastSent;
    /**
     * This tick's pitch and rpm targets, kept only so quantise can send them to clients.
     */
    private double pitchTargetNow = 90.0;
    private double rpmTargetNow;

    // ---- the mirror — what the clients turn -------------------------------------

    private boolean mayYawNow;
    /**
     * Client side only: false until the first snapshot arrives, and clientTick does nothing before
     * then.
     */
    private boolean synced;
    /**
     * Targets from the last snapshot, always overwritten by loadSynced.
     */
    private double targetYaw;
    private double targetPitch = 90.0;
    private double targetRpm;
    private boolean targetMayYaw;

    public WindTurbineBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.WIND_TURBINE, pos, state);
    }

    // ===================================================================== access

    public WindRotor rotor() {
        return rotor;
    }

    public WindStatus state() {
        return status;
    }

    public double windSpeed() {
        return wind;
    }

    public double windFrom() {
        return windFrom;
    }

    public float outputFraction() {
        // Output as a fraction of 50000 watts; quantise and loadSynced use the same divisor.
        return (float) (output / 50000.0);
    }

    public long output() {
        return output;
    }

    public double hubY() {
        return worldPosition.getY() + WindGeometry.HUB_Y;
    }

    public long sampledAt() {
        return sampledAt;
    }

    public @Nullable BlockPos blockedAt() {
        return blockedAt;
    }

    public int scanPasses() {
        return scanPasses;
    }

    public long ticksRun() {
        return ticksRun;
    }

    /** Overrides the sampled wind until {@link #releaseWind()} is called. */
    public void forceWind(double speed, double fromDegrees) {
        forced = true;
        forcedSpeed = speed;
        forcedFrom = fromDegrees;
    }

    public void releaseWind() {
        forced = false;
    }

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    @Override
    public long produce() {
        // Reports the ramped output, not the target, so grid supply changes by at most RAMP per
        // tick.
        return output;
    }

    // ======================================================================= tick

    public static void serverTick(Level level, BlockPos pos, BlockState state, WindTurbineBlockEntity be) {
        // Client levels have their own tick; everything below needs the server.
        if (!(level instanceof ServerLevel server)) return;

        // Offered first on every tick, even one that ends in dismantle.
        GridService.offer(server, be);

        long now = server.getGameTime();

        be.ticksRun++;
        // Salt mixes the world seed with the hash of the dimension id, so each dimension gets its
        // own wind pattern.
        if (!be.primed) {
            be.salt = WindField.salt(server.getSeed(),
                    server.dimension().identifier().toString().hashCode());
            be.shear = WindField.shear(pos.getY() + WindGeometry.HUB_Y, server.getSeaLevel());
            be.primed = true;
        }

        // ---- sample the wind ----------------------------------------------------
        double speed, from;
        // A level without weather gets no wind, and the last direction is held.
        if (!level.canHaveWeather()) {
            speed = 0.0;
            from = be.windFrom;
        } else if (be.forced) {
            speed = be.forcedSpeed;
            from = be.forcedFrom;
        } else {
            double rain = server.getRainLevel(1.0f);
            double thunder = server.getThunderLevel(1.0f);
            speed = WindField.speed(be.salt, now, rain, thunder, be.shear);
            from = WindField.fromDegrees(be.salt, now, thunder);
        }
        be.wind = speed;
        be.windFrom = from;
        be.sampledAt = now;

        // The first tick faces the rotor into the wind at 90° pitch and zero rpm; floorMod keeps
        // the phase in 0..359 even for negative packed positions.
        if (!be.placed) {
            be.rotor.set(from, 90.0, 0.0, Math.floorMod(pos.asLong(), 360L), false);
            be.placed = true;
        }

        // Scanned before the status is picked, so the pick sees this tick's blockedAt.
        be.watchTheSweep(server, pos);

        // ---- the world may have changed without telling us ---------------------
        if (Math.floorMod(now + pos.asLong(), 20L) == 0) {
            WindTurbineBlock block = OukaBlocks.WIND_TURBINE;
            if (!block.isWhole(level, pos, state.getValue(WindTurbineBlock.FACING))) {
                be.dismantle(server);
                return;
            }
        }

        // ---- the machine state ---------------------------------------------------
        be.stormHold = WindTurbine.holdAfter(be.stormHold, speed);
        be.stormed = WindTurbine.stormedAfter(be.stormed, be.stormHold, speed);
        be.calm = WindTurbine.calmAfter(be.calm, speed);

        // ---- what does the grid say ----------------------------------------------
        GridService.NetworkReport report = GridService.reportAt(server, pos);
        // Without a grid report the request is 0.
        long request = report == null
                ? 0
                : WindTurbine.grant(report.produced(), be.output, report.demanded(), report.capacity(),
                report.stored(), report.wasted());

        // The status before this tick is kept to decide whether to play a sound.
        WindStatus before = be.status;
        WindStatus next = WindTurbine.pick(level.canHaveWeather(), be.blockedAt != null, be.stormed,
                be.calm, report != null, request);

        be.status = next;

        // ---- the rotor follows the air ---------------------------------------------
        double yawError = WindRotor.wrapSigned(from - be.rotor.yaw);
        be.pitchTargetNow = WindTurbine.pitchTarget(next, speed, yawError, request);
        be.rpmTargetNow = WindTurbine.rpmTarget(next, speed, be.rotor.pitch);
        be.mayYawNow = WindTurbine.mayYaw(next, speed);
        be.rotor.advance(from, be.mayYawNow, be.pitchTargetNow, be.rpmTargetNow);

        // ---- the output ------------------------------------------------------------
        double capacity = WindTurbine.capacity(speed, WindRotor.wrapSigned(from - be.rotor.yaw), be.rotor.pitch);
        long target = WindTurbine.outputTarget(next, request, capacity);
        be.settleOutput(target);

        boolean statusChanged = next != before;
        // armed is not saved, so the first tick after creation or load never plays a sound for the
        // restored status.
        if (be.armed && statusChanged) be.announce(server, before, next);
        be.armed = true;

        // Besides status changes, the turbine is marked dirty every 100 ticks, staggered by
        // position like the wholeness check.
        if (statusChanged || Math.floorMod(now + pos.asLong(), 100L) == 0) {
            be.setChanged();
        }

        // Runs last, so the snapshot reflects this tick's rotor, status and output.
        be.sync(server, pos, now);
    }

    /** Moves the output towards the target by a limited step per tick. */
    private void settleOutput(long target) {
        // Moves at most RAMP either way; the max then keeps the output from going below zero when
        // output - RAMP is negative.
        long next = Math.clamp(target, output - WindTurbine.RAMP, output + WindTurbine.RAMP);
        output = Math.max(0, next);
    }

    /** Plays the brake or start sound when the status crosses between running and stopped. */
    private void announce(ServerLevel server, WindStatus before, WindStatus next) {
        // Only a stop caused by storm or obstruction brakes audibly; other stops are silent.
        if (!before.stopped() && (next == WindStatus.STORM || next == WindStatus.BLOCKED)) {
            sound(server, OukaSounds.WIND_BRAKE);
        } else if (before.stopped() && !next.stopped()) {
            sound(server, OukaSounds.WIND_START);
        }
    }

    private void sound(ServerLevel server, SoundEvent event) {
        // Played 24 blocks above the base at volume 3; the null player means no listener is left
        // out.
        server.playSound(null, worldPosition.above(24), event, SoundSource.BLOCKS, 3.0f, 1.0f);
    }

    // ============================================================ the keeper of the quadrant

    /**
     * Scans the next slice of the rotor's swept space. The first obstruction of
     * a pass blocks the turbine at once; at the end of each pass the blocking
     * position is replaced by what that pass found, or cleared.
     */
    private void watchTheSweep(ServerLevel server, BlockPos pos) {
        // The count is cut at the end of the list, so a pass never runs past COUNT.
        int count = Math.min(WindKeepOut.SCAN_PER_TICK, WindKeepOut.COUNT - scanFrom);
        int found = WindKeepOut.scan(server, pos, scanFrom, count, false, scratch);
        if (found >= 0) {
            // Only the first obstruction of a pass is kept.
            if (passFirst == null) passFirst = scratch.immutable();
            // A turbine that is not blocked is blocked at once, without waiting for the pass to
            // end.
            if (blockedAt == null) blockedAt = passFirst;
        }
        scanFrom += count;
        // At the end of a pass blockedAt takes what the pass found, so a block clears only after a
        // full pass with no obstruction.
        if (scanFrom >= WindKeepOut.COUNT) {
            scanFrom = 0;
            scanPasses++;
            blockedAt = passFirst;
            passFirst = null;
        }
    }

    // ===================================================================== dismantle

    /**
     * A part has gone — every other part goes with it.
     */
    void dismantle(ServerLevel server) {
        Direction facing = getBlockState().getValue(WindTurbineBlock.FACING);
        // Walks the parts from last to first, skipping the base, and removes only cells that still
        // hold a turbine block, leaving anything else there in place.
        for (int part = WindTurbineBlock.LAYOUT.parts() - 1; part >= 0; part--) {
            if (part == WindTurbineBlock.LAYOUT.base()) continue;
            BlockPos cell = WindTurbineBlock.LAYOUT.cell(worldPosition, facing, part);
            if (server.getBlockState(cell).is(OukaBlocks.WIND_TURBINE)) {
                server.removeBlock(cell, false);
            }
        }

        // The base itself goes last
        server.removeBlock(worldPosition, false);
    }

    // ======================================================================== sync

    /**
     * Sends a block update to the clients when {@link WindTurbine#shouldSend}
     * decides so, based on whether the status or any quantised value changed
     * since the last send.
     */
    private void sync(ServerLevel server, BlockPos pos, long now) {
        // Recomputed every tick because the comparison below needs this tick's values.
        quantise(quantities);

        boolean changed = false;
        for (int i = 0; i < QUANTITIES; i++) {
            if (quantities[i] != sentQuantities[i]) {
                changed = true;
                break;
            }
        }
        // A snapshot is due at the first send whatever the status.
        boolean statusChanged = !sentOnce || status != sentStatus;
        if (!WindTurbine.shouldSend(now, lastSent, statusChanged, changed)) return;

        System.arraycopy(quantities, 0, sentQuantities, 0, QUANTITIES);
        sentStatus = status;
        sentOnce = true;
        lastSent = now;

        BlockState state = getBlockState();
        // UPDATE_CLIENTS makes clients receive the packet built by getUpdatePacket from
        // getUpdateTag.
        server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }

    private void quantise(int[] q) {
        // Slot order must match the keys in getUpdateTag and the reads in loadSynced.
        q[0] = WindTurbine.angleSteps(rotor.yaw);
        q[1] = WindTurbine.fineSteps(rotor.pitch);
        q[2] = WindTurbine.fineSteps(rotor.rpm);
        q[3] = WindTurbine.angleSteps(rotor.phase);
        // The wind direction doubles as the client's yaw target; slot 10 sends the same value as
        // the wind shown.
        q[4] = WindTurbine.angleSteps(windFrom);
        q[5] = WindTurbine.fineSteps(pitchTargetNow);
        q[6] = WindTurbine.fineSteps(rpmTargetNow);
        q[7] = status.ordinal();
        // Bit 1 is mayYaw, bit 2 is the rotor's yawing flag, read back the same way in loadSynced.
        q[8] = (mayYawNow ? 1 : 0) | (rotor.yawing ? 2 : 0);
        q[9] = WindTurbine.windSteps(wind);
        q[10] = WindTurbine.angleSteps(windFrom);
        q[11] = WindTurbine.outputSteps(output / 50000.0);
    }

    // =========================================================================== client

    public static void clientTick(Level level, BlockPos pos, BlockState state, WindTurbineBlockEntity be) {
        if (!be.synced) return;
        // The client runs the same rotor code towards the synced targets, so it moves between
        // snapshots instead of jumping.
        be.rotor.advance(be.targetYaw, be.targetMayYaw, be.targetPitch, be.targetRpm);
    }

    // ================================================================= info and drops

    public Component statusLine(ServerLevel level) {
        // The BLOCKED message takes the obstruction's coordinates; the other status keys take
        // none.
        Component reason = status == WindStatus.BLOCKED
                ? Component.translatable(status.key(), blockedAt.getX(), blockedAt.getY(), blockedAt.getZ())
                : Component.translatable(status.key());

        Component compass = Component.translatable(compassKey(windFrom));
        return Component.translatable("ouka.wind.status",
                EnergyFormat.watts(output),
                String.format(Locale.ROOT, "%.1f", wind),
                compass,
                reason);
    }

    /** Translation key of the compass sector the wind blows from. */
    static String compassKey(double yawFrom) {
        // Example: 100° gives floor(122.5 / 45) = 2, west; 350° gives floor(372.5 / 45) = 8, and &
        // 7 wraps it to 0, south.
        return COMPASS[(int) Math.floor((WindRotor.wrap(yawFrom) + 22.5) / 45.0) & 7];
    }

    @Override
    public void suppressDrop() {
        dropSuppressed = true;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops the block's item only on the server and only when suppressDrop was not called.
        if (level instanceof ServerLevel server && !dropSuppressed) {
            Block.popResource(server, pos,
                    new ItemStack(getBlockState().getBlock().asItem()));
        }
    }

    // ====================================================================== persistence

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Only the machine state is saved; wind, targets and sync bookkeeping are rebuilt by the
        // next ticks.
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
        // Absent when clear, which reads back as null.
        if (blockedAt != null) out.store(TAG_BLOCKED, BlockPos.CODEC, blockedAt);
    }

    /**
     * Reads either the saved machine state or, when a sync status is present,
     * the synced snapshot.
     */
    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);

        // -1 marks a disk tag, since every snapshot carries a status ordinal of 0 or more.
        int syncedStatus = in.getIntOr(TAG_S_STATUS, -1);
        if (syncedStatus >= 0) {
            // An update tag: the snapshot, not the machine
            loadSynced(in, syncedStatus);
            return;
        }

        rotor.set(
                in.getDoubleOr(TAG_YAW, 0.0),
                in.getDoubleOr(TAG_PITCH, 90.0),
                in.getDoubleOr(TAG_RPM, 0.0),
                in.getDoubleOr(TAG_PHASE, 0.0),
                in.getBooleanOr(TAG_YAWING, false));

        stormed = in.getBooleanOr(TAG_STORM, false);
        calm = in.getBooleanOr(TAG_CALM, false);
        placed = in.getBooleanOr(TAG_PLACED, false);

        // Negative saved values are clamped to zero, as are those for the storm hold.
        output = Math.max(0, in.getLongOr(TAG_OUTPUT, 0L));
        stormHold = Math.max(0, in.getIntOr(TAG_STORM_HOLD, 0));
        blockedAt = in.read(TAG_BLOCKED, BlockPos.CODEC).orElse(null);
        status = WindStatus.byOrdinal(in.getIntOr(TAG_STATUS, WindStatus.NO_DEMAND.ordinal()));

        // A BLOCKED status without a position is not kept, so statusLine always has coordinates to
        // show.
        if (status == WindStatus.BLOCKED && blockedAt == null) status = WindStatus.NO_DEMAND;
    }

    /**
     * Applies a synced snapshot. The rotor is reset to the snapshot on the
     * first sync, or when {@link WindTurbine#needsReset} says it has drifted.
     */
    private void loadSynced(ValueInput in, int statusOrdinal) {
        status = WindStatus.byOrdinal(statusOrdinal);

        // Bit 1 becomes targetMayYaw; bit 2 is applied only when the rotor is reset.
        int flags = in.getIntOr(TAG_S_FLAGS, 0);

        // The server's current pose is decoded but applied only on a reset below.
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
        // Converts the fraction back to watts with the same 50000 used to send it.
        output = Math.round(
                WindTurbine.outputFromSteps(in.getIntOr(TAG_S_OUT, 0)) * 50000.0);

        // Otherwise the client rotor keeps its own motion and only the targets change.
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
        // Quantised afresh, so a tag requested outside sync still matches the current state.
        quantise(quantities);
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        out.putInt(TAG_S_YAW, quantities[0]);
        out.putInt(TAG_S_PITCH, quantities[1]);
        out.putInt(TAG_S_RPM, quantities[2]);
        out.putInt(TAG_S_PHASE, quantities[3]);
        // Slot 4 holds the wind direction, sent as the yaw target the client rotor turns towards.
        out.putInt(TAG_S_YAW_TO, quantities[4]);
        out.putInt(TAG_S_PITCH_TO, quantities[5]);
        out.putInt(TAG_S_RPM_TO, quantities[6]);
        out.putInt(TAG_S_STATUS, quantities[7]);
        out.putInt(TAG_S_FLAGS, quantities[8]);
        out.putInt(TAG_S_WIND, quantities[9]);
        out.putInt(TAG_S_FROM, quantities[10]);
        out.putInt(TAG_S_OUT, quantities[11]);
        return out.buildResult();
    }
}
