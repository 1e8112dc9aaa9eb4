package com.ralvivio.v1.maglev.car;

import com.mojang.serialization.Codec;
import com.ralvivio.v1.maglev.RyuseiLimits;
import com.ralvivio.v1.maglev.aboard.AboardPhysics;
import com.ralvivio.v1.maglev.aboard.AboardRegistry;
import com.ralvivio.v1.maglev.aboard.AboardServer;
import com.ralvivio.v1.maglev.aboard.CarFrameHost;
import com.ralvivio.v1.maglev.aboard.CarFramePlaced;
import com.ralvivio.v1.maglev.cabin.CarKind;
import com.ralvivio.v1.maglev.cabin.CarLayout;
import com.ralvivio.v1.maglev.motion.CarPose;
import com.ralvivio.v1.maglev.motion.PlanTime;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * One seat in a carriage.
 * <br>
 * The seat belongs to the carriage frame: it is placed from the frame's pose each tick
 * and carries its riders with it. On the server it goes away once it has no riders, and
 * strands them if its carriage stays missing for too long.
 */
public class RyuseiSeatEntity extends Entity implements CarFramePlaced {
    private static final EntityDataAccessor<Integer> FRAME =
            SynchedEntityData.defineId(RyuseiSeatEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SEAT =
            SynchedEntityData.defineId(RyuseiSeatEntity.class, EntityDataSerializers.INT);

    private static final String TAG_FRAME = "frame";
    private static final String TAG_SEAT = "seat";

    /** Degrees. */
    public static final float HEAD_LIMIT_DEGREES = 105.0F;

    /** Ticks without a carriage before the riders are stranded; about two seconds. */
    private static final int MISSING_LIMIT_GONE = 40;
    /** The same, while the ledger still has the consist. */
    private static final int MISSING_LIMIT_WAITING = 200;

    private final CarPose scratch = new CarPose();
    private final double[] point = new double[3];
    private double upX;
    private double upY = 1.0;
    private double upZ;
    private int missingTicks;

    public RyuseiSeatEntity(EntityType<? extends RyuseiSeatEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public void assign(int frameId, int seatIndex) {
        entityData.set(FRAME, frameId);
        entityData.set(SEAT, seatIndex);
    }

    public int frame() {
        return entityData.get(FRAME);
    }

    public int seat() {
        return entityData.get(SEAT);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FRAME, 0);
        builder.define(SEAT, 0);
    }

    /** The seat index, or 0 if it is out of range for this car kind. */
    private int seatIn(CarKind kind) {
        int seat = seat();
        return seat >= 0 && seat < CarLayout.seatCount(kind) ? seat : 0;
    }

    /**
     * Place this seat in its carriage's frame and reposition its riders.
     */
    public void followFrame(CarFrameHost frame) {
        Entity carrier = AboardRegistry.host(level(), frame());
        // Without a registered host there is no frame to place into, so the seat stays where it
        // was.
        if (carrier == null) return;

        scratch.copyFrom(frame.framePose());
        CarKind kind = RyuseiCarEntity.kindOf(carrier);
        int seat = seatIn(kind);
        CarLayout.seatPoint(kind, seat, point);
        setPos(scratch.worldX(point[0], point[1], point[2]),
                scratch.worldY(point[0], point[1], point[2]),
                scratch.worldZ(point[0], point[1], point[2]));
        setYRot((float) (scratch.heading + CarLayout.seatYaw(kind, seat)));
        // The frame's up axis is kept so getPassengerAttachmentPoint() tilts with the carriage.
        upX = scratch.yx;
        upY = scratch.yy;
        upZ = scratch.yz;

        for (Entity passenger : getPassengers()) positionRider(passenger);
    }

    /**
     * Put the riders where the seat already is, without moving the seat.
     */
    public void replaceRiders() {
        for (Entity passenger : getPassengers()) {
            positionRider(passenger);
        }
    }

    /** Repositions the riders of the seat with this entity id, if it is loaded. */
    public static void replaceRidersAfterPacket(Level level, int entityId) {
        if (level.getEntity(entityId) instanceof RyuseiSeatEntity seat) seat.replaceRiders();
    }

    /**
     * On the client, riders follow the carriage frame directly, with their previous
     * position taken from the frame's previous pose; otherwise the vanilla placement.
     */
    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction move) {
        // Only the client uses the frame directly; the server keeps the vanilla placement.
        Entity carrier = level().isClientSide() ? AboardRegistry.host(level(), frame()) : null;
        if (carrier instanceof CarFrameHost frame) {
            double[] seat = point;
            CarLayout.seatPoint(RyuseiCarEntity.kindOf(carrier), seatIn(RyuseiCarEntity.kindOf(carrier)), seat);

            Vec3 attachment = passenger.getVehicleAttachmentPoint(this);
            Vec3 now = ridingPoint(frame.framePose(), seat);
            Vec3 before = ridingPoint(frame.framePosePrevious(), seat);
            move.accept(passenger, now.x - attachment.x, now.y - attachment.y, now.z - attachment.z);

            // Old position is set after the move so the rider interpolates from the frame's
            // previous pose, matching the carriage render.
            passenger.xo = before.x - attachment.x;
            passenger.yo = before.y - attachment.y;
            passenger.zo = before.z - attachment.z;
        } else {
            super.positionRider(passenger, move);
        }
    }

    /**
     * The seat point in world space, raised 1.02 along the pose's up axis and lowered
     * 1.02 vertically.
     */
    private static Vec3 ridingPoint(CarPose pose, double[] seat) {
        double lift = RyuseiLimits.RIDER_UP;
        // Offsets along the tilted up axis, then subtracts the upright height; on level track the
        // two cancel.
        return new Vec3(pose.worldX(seat[0], seat[1], seat[2]) + pose.yx * lift,
                pose.worldY(seat[0], seat[1], seat[2]) + pose.yy * lift - lift,
                pose.worldZ(seat[0], seat[1], seat[2]) + pose.yz * lift);
    }

    @Override
    public void tick() {
        super.tick();

        Entity carrier = AboardRegistry.host(level(), frame());
        if (carrier != null) {
            missingTicks = 0;
            CarFrameHost frame = (CarFrameHost) carrier;
            // A failed pose() leaves the seat at its last placement instead of moving it.
            if (frame.pose(PlanTime.of(level()), scratch)) followFrame(frame);
            AboardRegistry.seatTicked(this);
        } else {
            missingTicks++;
        }

        if (!(level() instanceof ServerLevel server)) return;

        // An empty seat has no use and is dropped on the server at once.
        if (!isVehicle()) {
            discard();
            return;
        }

        if (carrier == null) {
            // The limit is longer while the consist still exists in the ledger.
            boolean waiting = frame() > 0
                    && ConsistLedger.get(server).consist(frame() >> 8) != null;
            if (missingTicks > (waiting ? MISSING_LIMIT_WAITING : MISSING_LIMIT_GONE)) {
                strandRiders();
            }
            return;
        }

        // A seat that lost its registry slot to another seat gives way, so two seats never claim
        // one place.
        if (!AboardRegistry.isRegisteredSeat(this)) yieldSeat();
    }

    /**
     * This seat is not the registered one: tell the players, eject the riders and go.
     */
    private void yieldSeat() {
        for (Entity passenger : getPassengers()) {
            if (passenger instanceof ServerPlayer player) {
                player.sendOverlayMessage(Component.translatable("ouka.ryusei.seat.taken"));
            }
        }
        ejectPassengers();
        discard();
    }

    /**
     * The carrier is gone and the grace ran out: eject the riders, strand the players and go.
     */
    private void strandRiders() {
        // Riders are copied first because ejectPassengers() empties the list before players are
        // stranded.
        List<Entity> riders = new ArrayList<>(getPassengers());
        ejectPassengers();
        for (Entity rider : riders) {
            if (rider instanceof ServerPlayer player) AboardServer.strand(player);
        }
        discard();
    }

    /** 1.02 along the carriage's up axis, less 1.02 vertically; the scale is ignored. */
    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions,
                                               float heightScale) {
        return new Vec3(upX * RyuseiLimits.RIDER_UP, upY * RyuseiLimits.RIDER_UP - RyuseiLimits.RIDER_UP,
                upZ * RyuseiLimits.RIDER_UP);
    }

    /**
     * A rider leaving the seat is put aboard the carriage at the seat's aisle point.
     */
    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        Entity carrier = AboardRegistry.host(level(), frame());
        // A removed rider, for example one that died or left, is not re-boarded.
        if (carrier == null || passenger.isRemoved()) return;

        CarKind kind = RyuseiCarEntity.kindOf(carrier);
        double[] aisle = new double[3];
        CarLayout.dismountPoint(kind, seatIn(kind), aisle);

        if (!level().isClientSide()) {
            AboardServer.boardAfterDismount(passenger, carrier, aisle[0], aisle[1], aisle[2]);
        } else {
            // On the client only the local player can be moved from here.
            AboardPhysics.ClientHook hook = AboardPhysics.clientHook();
            if (hook != null && hook.isSelf(passenger)) {
                hook.boardAt(carrier, aisle[0], aisle[1], aisle[2]);
            }
        }
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        Entity carrier = AboardRegistry.host(level(), frame());
        if (carrier == null) return position();

        CarKind kind = RyuseiCarEntity.kindOf(carrier);
        double[] aisle = new double[3];
        CarLayout.dismountPoint(kind, seatIn(kind), aisle);

        CarPose pose = ((CarFrameHost) carrier).framePose();
        return new Vec3(pose.worldX(aisle[0], aisle[1], aisle[2]),
                pose.worldY(aisle[0], aisle[1], aisle[2]),
                pose.worldZ(aisle[0], aisle[1], aisle[2]));
    }

    /**
     * Keeps the rider's body facing along the seat and the look within
     * {@link #HEAD_LIMIT_DEGREES} of it.
     */
    @Override
    public void onPassengerTurned(Entity passenger) {
        passenger.setYBodyRot(getYRot());

        float delta = Mth.wrapDegrees(passenger.getYRot() - getYRot());
        float clamped = Mth.clamp(delta, -HEAD_LIMIT_DEGREES, HEAD_LIMIT_DEGREES);

        // The clamp correction is applied to the old yaw too so the turn does not render as a
        // snap.
        passenger.yRotO += clamped - delta;
        passenger.setYRot(passenger.getYRot() + clamped - delta);
        passenger.setYHeadRot(passenger.getYRot());
    }

    @Override
    public void onRemoval(Entity.RemovalReason reason) {
        super.onRemoval(reason);
        // Unregisters on any removal so the registry never keeps a seat that is gone.
        AboardRegistry.seatRemoved(this);
    }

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
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean ignoreExplosion(Explosion explosion) {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing tags read as 0, a frame id no host matches.
        entityData.set(FRAME, input.read(TAG_FRAME, Codec.INT).orElse(0));
        entityData.set(SEAT, input.read(TAG_SEAT, Codec.INT).orElse(0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.store(TAG_FRAME, Codec.INT, frame());
        output.store(TAG_SEAT, Codec.INT, seat());
    }
}
