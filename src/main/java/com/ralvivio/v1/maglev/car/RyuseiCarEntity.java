/*
 * Mirrors a consist's state into synced entity data on the server through follow, so that both
 * sides can rebuild the car's motion from the same few numbers. pose decodes those numbers,
 * re-sets the MotionPlan only when they change, and evaluates the plan at a tick into MotionState.
 * It then turns the head position into this car's spot on the track path. place records the
 * current and previous pose, carries the registered seats of this frame along, and moves the
 * entity. On the server, tick discards the car once the ledger no longer lists its UUID at its
 * index.
 */
package com.ralvivio.v1.maglev.car;

import com.ralvivio.v1.maglev.aboard.AboardRegistry;
import com.ralvivio.v1.maglev.aboard.CarFrameHost;
import com.ralvivio.v1.maglev.aboard.CarFramePlaced;
import com.ralvivio.v1.maglev.cabin.CabinShape;
import com.ralvivio.v1.maglev.cabin.CarKind;
import com.ralvivio.v1.maglev.cabin.CarLayout;
import com.ralvivio.v1.maglev.motion.CarPose;
import com.ralvivio.v1.maglev.motion.ConsistGeometry;
import com.ralvivio.v1.maglev.motion.DoorRule;
import com.ralvivio.v1.maglev.motion.MotionPlan;
import com.ralvivio.v1.maglev.motion.MotionState;
import com.ralvivio.v1.maglev.motion.PlanTime;
import com.ralvivio.v1.maglev.track.PathPoint;
import com.ralvivio.v1.maglev.track.TrackLines;
import com.ralvivio.v1.maglev.track.TrackPath;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * One car of a train. All of its motion is derived; the synced data is only the
 * handful of numbers that {@link MotionPlan} needs to derive it again.
 * <br>
 * The car is not saved, and it discards itself once its consist no longer lists it.
 */
public class RyuseiCarEntity extends Entity implements CarFrameHost, CarFramePlaced {
    /**
     * The consist id, where 0 means unassigned; tick, pose, place and frameNeighbour all treat 0
     * that way.
     */
    private static final EntityDataAccessor<Integer> CONSIST =
            SynchedEntityData.defineId(RyuseiCarEntity.class, EntityDataSerializers.INT);
    /** Low byte, the index; next bits, the kind; from bit 16 up, the car count. */
    private static final EntityDataAccessor<Integer> SLOT =
            SynchedEntityData.defineId(RyuseiCarEntity.class, EntityDataSerializers.INT);
    /**
     * The track line id used to look up the TrackPath; 0 makes pose return false.
     */
    private static final EntityDataAccessor<Integer> LINE =
            SynchedEntityData.defineId(RyuseiCarEntity.class, EntityDataSerializers.INT);
    /** Low nibble, the plan kind; next nibble, the doors; next byte, the phase. */
    private static final EntityDataAccessor<Integer> PLAN_KIND =
            SynchedEntityData.defineId(RyuseiCarEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> PLAN_START =
            SynchedEntityData.defineId(RyuseiCarEntity.class, EntityDataSerializers.LONG);
    /** The tick since which the current doors value holds. */
    private static final EntityDataAccessor<Long> DOORS_SINCE =
            SynchedEntityData.defineId(RyuseiCarEntity.class, EntityDataSerializers.LONG);
    /**
     * The plan's doubles travel as raw long bits, so the client reads back exactly the values
     * follow wrote, through Double.longBitsToDouble in pose.
     */
    private static final EntityDataAccessor<Long> PLAN_S0 =
            SynchedEntityData.defineId(RyuseiCarEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> PLAN_V0 =
            SynchedEntityData.defineId(RyuseiCarEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> PLAN_A0 =
            SynchedEntityData.defineId(RyuseiCarEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> PLAN_TARGET =
            SynchedEntityData.defineId(RyuseiCarEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> PLAN_SPEED =
            SynchedEntityData.defineId(RyuseiCarEntity.class, EntityDataSerializers.LONG);

    /**
     * Cached because values() returns a new array on each call; kind() masks two bits, so only the
     * first four constants can be chosen.
     */
    private static final CarKind[] KINDS = CarKind.values();

    /**
     * place shifts poseNow into posePrevious each time it runs, so the pair always spans the last
     * two placements.
     */
    private final CarPose poseNow = new CarPose();
    private final CarPose posePrevious = new CarPose();
    /**
     * Reused by pose on each call; speedNow, accelNow and toTarget read state, so they reflect
     * only the most recent pose evaluation.
     */
    private final MotionPlan plan = new MotionPlan();
    private final MotionState state = new MotionState();
    /**
     * Scratch points handed to CarPose.at, reused so that pose allocates nothing.
     */
    private final PathPoint front = new PathPoint();
    private final PathPoint rear = new PathPoint();

    /** Whether {@link #poseNow} has been set at least once. */
    private boolean posed;

    /**
     * Physics and gravity are off because the position comes only from place.
     */
    public RyuseiCarEntity(EntityType<? extends RyuseiCarEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(CONSIST, 0);
        builder.define(SLOT, 0);
        builder.define(LINE, 0);
        builder.define(PLAN_KIND, 0);
        builder.define(PLAN_START, 0L);
        builder.define(DOORS_SINCE, 0L);
        builder.define(PLAN_S0, 0L);
        builder.define(PLAN_V0, 0L);
        builder.define(PLAN_A0, 0L);
        builder.define(PLAN_TARGET, 0L);
        builder.define(PLAN_SPEED, 0L);
    }

    /**
     * For example, consist 3 and index 2 give 3 * 256 + 2 = 770. An index of 256 or more would
     * spill into the consist bits.
     */
    public static int frameIdOf(int consistId, int index) {
        return (consistId << 8) | index;
    }

    public static CarKind kindOf(Entity host) {
        // Any other host, including null, falls back to PASSENGER.
        return host instanceof RyuseiCarEntity car ? car.kind() : CarKind.PASSENGER;
    }

    /**
     * Fill this car's synced data from its consist.
     */
    public void follow(Consist consist, int index) {
        setInt(CONSIST, consist.id);
        // For example, index 2, kind ordinal 1 and 6 cars pack to 2 + 256 + 393216 = 393474.
        // index(), kind() and cars() unpack this back to 2, 1 and 6. The parts are added rather
        // than ORed, so a part too wide for its field carries into the next one.
        setInt(SLOT, index + (consist.kind(index).ordinal() << 8) + (consist.cars << 16));
        setInt(LINE, consist.lineId);
        // For example, plan kind 2, doors 3 and phase ordinal 1 pack to 2 + 48 + 256 = 306.
        setInt(PLAN_KIND, consist.plan.kind() + (consist.doors << 4) + (consist.phase.ordinal() << 8));
        setLong(PLAN_START, consist.plan.startTick());
        setLong(DOORS_SINCE, consist.doorsSince);
        setLong(PLAN_S0, Double.doubleToRawLongBits(consist.plan.s0()));
        setLong(PLAN_V0, Double.doubleToRawLongBits(consist.plan.v0()));
        setLong(PLAN_A0, Double.doubleToRawLongBits(consist.plan.a0()));
        setLong(PLAN_TARGET, Double.doubleToRawLongBits(consist.plan.target()));
        setLong(PLAN_SPEED, Double.doubleToRawLongBits(consist.plan.lineSpeed()));
    }

    /**
     * Writes only on change, so that calling follow every tick does not mark unchanged entries
     * dirty for resending.
     */
    private void setInt(EntityDataAccessor<Integer> key, int value) {
        if (entityData.get(key) != value) entityData.set(key, value);
    }

    private void setLong(EntityDataAccessor<Long> key, long value) {
        if (entityData.get(key) != value) entityData.set(key, value);
    }

    @Override
    public void tick() {
        super.tick();

        // The ledger is read only on the server; clients keep the car until the server removes it.
        if (!(level() instanceof ServerLevel server)) return;

        int consistId = consist();
        Consist consist = consistId == 0 ? null : ConsistLedger.get(server).consist(consistId);

        int index = index();
        // The car is an orphan when the consist is gone, when its index lies past the consist's
        // car list, or when that slot now names another UUID.
        if (consist == null || index >= consist.carIds.length
                || !getUUID().equals(consist.carIds[index])) {
            discardAsOrphan();
        }
    }

    private void discardAsOrphan() {
        discard();
    }

    // -----------------------------------------------------------------------------
    //  The synced half.
    // -----------------------------------------------------------------------------

    public int consist() {
        return entityData.get(CONSIST);
    }

    public int index() {
        // The low byte of SLOT, in the range 0 to 255.
        return entityData.get(SLOT) & 0xFF;
    }

    public CarKind kind() {
        // Two bits, read from bits 8 and 9 of SLOT.
        return KINDS[(entityData.get(SLOT) >> 8) & 0x3];
    }

    public int cars() {
        // Everything from bit 16 up, as packed by follow.
        return entityData.get(SLOT) >> 16;
    }

    public int line() {
        return entityData.get(LINE);
    }

    public int doors() {
        return (entityData.get(PLAN_KIND) >> 4) & 0xF;
    }

    public long doorsSince() {
        return entityData.get(DOORS_SINCE);
    }

    public int phaseNow() {
        return (entityData.get(PLAN_KIND) >> 8) & 0xFF;
    }

    /**
     * Stays at MotionState's initial value until the first pose call.
     */
    public double speedNow() {
        return state.v;
    }

    public double accelNow() {
        return state.a;
    }

    /** How far from the plan's target. */
    public double toTarget() {
        // The result is an absolute distance along the track, so it is never negative, whichever
        // side of the target the car is on.
        return Math.abs(plan.target() - state.s);
    }

    // -----------------------------------------------------------------------------
    //  CarFrameHost
    // -----------------------------------------------------------------------------

    @Override
    public int frameId() {
        // Without a consist, car 0 gets frame id 0.
        return frameIdOf(consist(), index());
    }

    @Override
    public CarPose framePose() {
        return poseNow;
    }

    @Override
    public CarPose framePosePrevious() {
        return posePrevious;
    }

    @Override
    public CabinShape cabinShape() {
        int i = index();
        // The door state depends on the current plan time and the tick since the doors value took
        // effect. The two flags tell whether a car exists before this one and after it; for
        // example, index 0 of 4 cars gives false and true.
        return CarLayout.shape(kind(),
                DoorRule.shapeDoors(doors(), doorsSince(), PlanTime.of(level())),
                i > 0, i < cars() - 1);
    }

    // -----------------------------------------------------------------------------
    //  Where
    // -----------------------------------------------------------------------------

    /** Derives this car's pose at the given plan time from the synced plan; false if it cannot. */
    @Override
    public boolean pose(long tick, CarPose out) {
        int line = line();
        // Returning false leaves the out pose untouched, so callers keep whatever pose they had.
        if (consist() == 0 || line == 0) return false;

        TrackPath path = TrackLines.path(level(), line);
        if (path == null) return false;

        int kind = entityData.get(PLAN_KIND) & 0xF;
        long tickStart = entityData.get(PLAN_START);
        double s0 = Double.longBitsToDouble(entityData.get(PLAN_S0));
        double v0 = Double.longBitsToDouble(entityData.get(PLAN_V0));
        double a0 = Double.longBitsToDouble(entityData.get(PLAN_A0));
        double target = Double.longBitsToDouble(entityData.get(PLAN_TARGET));
        double lineSpeed = Double.longBitsToDouble(entityData.get(PLAN_SPEED));

        // The plan is set again only when one of the synced numbers has changed since the last
        // call.
        if (!plan.same(kind, tickStart, s0, v0, a0, target, lineSpeed)) {
            plan.set(kind, tickStart, s0, v0, a0, target, lineSpeed);
        }

        plan.at(tick, state);
        // ConsistGeometry maps the plan's position s to this car's own position from its index,
        // and CarPose.at turns that position on the path into the pose.
        CarPose.at(path, ConsistGeometry.carS(state.s, index()), front, rear, out);
        return true;
    }

    // -----------------------------------------------------------------------------
    //  Being told where to be, once a tick.
    // -----------------------------------------------------------------------------

    @Override
    public void place(CarPose pose) {
        // The first placement seeds poseNow, so posePrevious starts at the same pose rather than
        // at a default one.
        if (!posed) {
            poseNow.copyFrom(pose);
            posed = true;
        }

        posePrevious.copyFrom(poseNow);
        poseNow.copyFrom(pose);

        // The seats are part of the frame and are carried along with it.
        if (consist() != 0 && frameId() != 0) {
            // Seats are moved after poseNow is updated, so followFrame reads the new pose; seats
            // missing from the registry are skipped.
            for (int seat = 0; seat < CarLayout.seatCount(kind()); seat++) {
                RyuseiSeatEntity band = AboardRegistry.seat(level(), frameId(), seat);
                if (band != null) band.followFrame(this);
            }
        }

        // On the client, the old position and yaw come from the previous pose, so that render
        // interpolation runs between the two poses rather than from wherever the entity stood
        // before setPos.
        if (level().isClientSide()) {
            this.xo = posePrevious.ox;
            this.yo = posePrevious.oy;
            this.zo = posePrevious.oz;
            this.yRotO = (float) posePrevious.heading;
        }
        setPos(pose.ox, pose.oy, pose.oz);
        setYRot((float) pose.heading);
    }

    @Override
    public int frameNeighbour(int direction) {
        // For example, index 0 with direction -1 gives -1, which returns 0, the no-neighbour
        // value; so does any index at or past cars().
        int neighbour = index() + direction;
        return consist() == 0 || neighbour < 0 || neighbour >= cars()
                ? 0 : frameIdOf(consist(), neighbour);
    }

    /**
     * The car is never written to disk, and its save hooks are empty; its state exists only
     * through follow.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    /**
     * The car cannot be damaged, picked, pushed, collided with or attacked, and explosions do not
     * affect it.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean ignoreExplosion(Explosion explosion) {
        return true;
    }
}
