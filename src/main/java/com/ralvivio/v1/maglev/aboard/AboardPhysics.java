package com.ralvivio.v1.maglev.aboard;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.ralvivio.v1.maglev.RyuseiLimits;
import com.ralvivio.v1.maglev.cabin.CabinCollide;
import com.ralvivio.v1.maglev.cabin.CabinShape;
import com.ralvivio.v1.maglev.cabin.SeamRule;
import com.ralvivio.v1.maglev.motion.CarPose;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Collision of entities against frame hosts. A rider is either registered aboard one frame
 * ({@link #carried}) or outside any frame and tested against nearby loaded frames ({@link #outside}).
 */
public final class AboardPhysics {

    /** Largest difference at which vanilla is taken to have moved the full request. */
    private static final double SAME_MOVE = 1e-09;
    /** Smallest difference counted as a world collision on an axis. */
    private static final double HIT = 1e-05;
    /** Per-axis distance within which a frame is considered by {@link #outside}. */
    private static final double NEAR = 20.0;

    /** Client-side hook; null unless installed. */
    public interface ClientHook {
        /** Whether the entity is the local client's own entity. */
        default boolean isSelf(Entity entity) {
            return false;
        }

        /** Registers the entity aboard at the given world position. */
        void boardAt(Entity entity, double wx, double wy, double wz);
    }

    /**
     * Volatile so a hook installed on one thread is seen by the collision path on another.
     */
    @Nullable
    private static volatile ClientHook clientHook;

    public static void setClientHook(@Nullable final ClientHook hook) {
        clientHook = hook;
    }

    @Nullable
    public static ClientHook clientHook() {
        return clientHook;
    }

    private AboardPhysics() {}

    /** Per-thread scratch so the collision path allocates no arrays or results. */
    private static final class Scratch {
        final CabinCollide.Result result = new CabinCollide.Result();
        final double[] feet = new double[3];
        final double[] out3 = new double[3];
        final FrameMove move = new FrameMove();
    }

    private static final ThreadLocal<Scratch> SCRATCH = ThreadLocal.withInitial(Scratch::new);

    /** Collides one entity's movement; {@code vanilla} is the wrapped vanilla collide. */
    public static Vec3 collide(final Entity entity, final Vec3 movement, final Operation<Vec3> vanilla) {
        final AboardOccupant occupant = (AboardOccupant) entity;
        // Cleared first so flags from an earlier tick never survive a move that ends in plain
        // vanilla collision.
        occupant.ouka$setFrameMove(null);
        Aboard aboard = occupant.ouka$aboard();
        // Not aboard and no frames loaded anywhere: vanilla is exact.
        if (aboard == null && !AboardRegistry.anyLoaded()) {
            return vanilla.call(entity, movement);
        }
        // Frame entities themselves keep vanilla collision.
        if (entity instanceof CarFrameHost || entity instanceof CarFramePlaced) {
            return vanilla.call(entity, movement);
        }
        // Passengers and remote registrations keep vanilla collision.
        if (entity.isPassenger() || (aboard != null && aboard.remote())) {
            return vanilla.call(entity, movement);
        }
        // Drop a registration whose host is gone or in another level.
        if (aboard != null && (aboard.host().isRemoved() || aboard.host().level() != entity.level())) {
            // Leaving before carried runs keeps it from casting a removed or foreign host and
            // reading its pose.
            AboardServer.leave(entity);
            aboard = null;
        }
        if (aboard != null) {
            return carried(entity, occupant, aboard, movement, vanilla);
        }
        return outside(entity, occupant, movement, vanilla);
    }

    /**
     * Movement of a registered rider: the request is collided against the cabin in frame-local
     * space, the adjusted delta is passed to vanilla in world space, and the local position is
     * reconciled with what vanilla actually moved. Also decides leaving and hand-over.
     */
    private static Vec3 carried(
            final Entity entity,
            final AboardOccupant occupant,
            final Aboard aboard,
            final Vec3 movement,
            final Operation<Vec3> vanilla) {
        final Scratch scratch = SCRATCH.get();
        final CarPose pose = aboard.snapshot;
        final CarFrameHost frame = (CarFrameHost) aboard.host();
        final CabinShape shape = frame.cabinShape();
        final double width = entity.getBbWidth();
        final double height = entity.getBbHeight();
        final double step = stepHeight(entity);
        double wx = entity.getX();
        double wy = entity.getY();
        double wz = entity.getZ();

        // The live position no longer matches the local position.
        if (Math.abs(wx - pose.worldX(aboard.lx, aboard.ly, aboard.lz)) > RyuseiLimits.RESYNC
                || Math.abs(wy - pose.worldY(aboard.lx, aboard.ly, aboard.lz)) > RyuseiLimits.RESYNC
                || Math.abs(wz - pose.worldZ(aboard.lx, aboard.ly, aboard.lz)) > RyuseiLimits.RESYNC) {
            // The game time is inclusive: a rider is still pinned on the tick equal to
            // pinnedUntil.
            if (entity.level().getGameTime() <= aboard.pinnedUntil) {
                // Pinned: put the rider back at its local position, previous-tick position included.
                wx = pose.worldX(aboard.lx, aboard.ly, aboard.lz);
                wy = pose.worldY(aboard.lx, aboard.ly, aboard.lz);
                wz = pose.worldZ(aboard.lx, aboard.ly, aboard.lz);
                entity.setPos(wx, wy, wz);
                final CarPose before = frame.framePosePrevious();
                // The previous-tick position comes from the previous frame pose so interpolation
                // follows the frame and shows no jump.
                entity.xo = before.worldX(aboard.lx, aboard.ly, aboard.lz);
                entity.yo = before.worldY(aboard.lx, aboard.ly, aboard.lz);
                entity.zo = before.worldZ(aboard.lx, aboard.ly, aboard.lz);
            } else {
                // Otherwise re-derive the local position from the live one.
                aboard.lx = pose.localX(wx, wy, wz);
                aboard.ly = pose.localY(wx, wy, wz);
                aboard.lz = pose.localZ(wx, wy, wz);
            }
        }

        // Push the rider out of cabin geometry it overlaps.
        final double[] feet = scratch.feet;
        feet[0] = aboard.lx;
        feet[1] = aboard.ly;
        feet[2] = aboard.lz;
        // Positions are rewritten only when the feet actually changed, so an overlap test that
        // moves nothing costs no setPos.
        if (CabinCollide.depenetrate(shape, feet, width, height, step)
                && (feet[0] != aboard.lx || feet[1] != aboard.ly || feet[2] != aboard.lz)) {
            aboard.lx = feet[0];
            aboard.ly = feet[1];
            aboard.lz = feet[2];
            wx = pose.worldX(aboard.lx, aboard.ly, aboard.lz);
            wy = pose.worldY(aboard.lx, aboard.ly, aboard.lz);
            wz = pose.worldZ(aboard.lx, aboard.ly, aboard.lz);
            entity.setPos(wx, wy, wz);
        }

        // Only the horizontal request is turned into local axes; movement.y is passed through, so
        // local up is taken as world up here.
        final double lmx = pose.flatLocalX(movement.x, movement.z);
        final double lmz = pose.flatLocalZ(movement.x, movement.z);
        final CabinCollide.Result result = scratch.result;
        CabinCollide.collide(
                shape, aboard.lx, aboard.ly, aboard.lz, width, height, lmx, movement.y, lmz, step, entity.onGround(), result);
        final Vec3 adjusted = new Vec3(
                pose.dirWorldX(result.dx, result.dy, result.dz),
                pose.dirWorldY(result.dx, result.dy, result.dz),
                pose.dirWorldZ(result.dx, result.dy, result.dz));
        final Vec3 moved = vanilla.call(entity, adjusted);
        // When vanilla matches the request within SAME_MOVE, the exact local delta is added so
        // rounding through world space does not build up drift.
        if (Math.abs(adjusted.x - moved.x) <= SAME_MOVE
                && Math.abs(adjusted.y - moved.y) <= SAME_MOVE
                && Math.abs(adjusted.z - moved.z) <= SAME_MOVE) {
            aboard.lx += result.dx;
            aboard.ly += result.dy;
            aboard.lz += result.dz;
        } else {
            // Vanilla moved less than asked: take its actual world result.
            final double nx = wx + moved.x;
            final double ny = wy + moved.y;
            final double nz = wz + moved.z;
            aboard.lx = pose.localX(nx, ny, nz);
            aboard.ly = pose.localY(nx, ny, nz);
            aboard.lz = pose.localZ(nx, ny, nz);
        }
        final FrameMove flags = aboard.move;
        flags.host = aboard.host();
        flags.pose = pose;
        setFlags(flags, moved, adjusted, result);

        // Leave after more than two ticks outside the stay bounds.
        final long now = entity.level().getGameTime();
        // A rider outside the bounds for 1 or 2 ticks stays; with lastInsideTick 100 it leaves on
        // tick 103.
        if (shape.inStay(aboard.lx, aboard.ly, aboard.lz)) {
            aboard.lastInsideTick = now;
        } else if (now - aboard.lastInsideTick > 2) {
            AboardServer.leave(entity);
            // Returns before setting the frame move, so a rider that just left keeps the null
            // flags set at entry.
            return moved;
        }

        // Server players never hand over here; only other entities move to a neighbour frame.
        if (!(entity instanceof ServerPlayer)) {
            handOver(entity, aboard, frame, scratch, now);
        }
        occupant.ouka$setFrameMove(flags);
        return moved;
    }

    private static double stepHeight(final Entity entity) {
        return entity.maxUpStep();
    }

    /** Fills the collision flags from the requested and the actually moved world delta. */
    private static void setFlags(final FrameMove flags, final Vec3 moved, final Vec3 requested, final CabinCollide.Result body) {
        // A gap of at least HIT between requested and moved counts as a world hit on that axis;
        // smaller rounding does not.
        flags.worldXHit = Math.abs(moved.x - requested.x) >= HIT;
        flags.worldZHit = Math.abs(moved.z - requested.z) >= HIT;
        flags.cabinXHit = body.xHit;
        flags.cabinZHit = body.zHit;
        flags.vertical = moved.y != requested.y || body.yHit;
        // below needs vanilla to cut a downward move, or the cabin to report a landing; an upward
        // cut never sets it.
        flags.below = moved.y != requested.y && requested.y < 0.0 || body.landed;
    }

    /** Moves the rider to the front or rear neighbour frame when the seam rule says so and it fits there. */
    private static void handOver(
            final Entity entity, final Aboard aboard, final CarFrameHost frame,
            final Scratch scratch, final long now) {
        // A neighbour id of 0 means there is no frame on that side.
        final int front = frame.frameNeighbour(-1);
        final int rear = frame.frameNeighbour(1);
        final int direction = SeamRule.handOver(aboard.lz, front != 0, rear != 0);
        if (direction == 0) {
            return;
        }
        final Entity neighbour = AboardRegistry.host(entity.level(), direction < 0 ? front : rear);
        if (neighbour instanceof CarFrameHost next) {
            final CarPose to = next.framePose();
            final double[] feet = scratch.out3;
            SeamRule.reexpress(aboard.snapshot, to, aboard.lx, aboard.ly, aboard.lz, feet);
            // A neighbour whose cabin the rider cannot be placed in is skipped, and the rider
            // stays with the current frame.
            if (!CabinCollide.depenetrate(next.cabinShape(), feet, entity.getBbWidth(), entity.getBbHeight(),
                    stepHeight(entity))) {
                return;
            }
            AboardRegistry.board(entity, neighbour, to, feet[0], feet[1], feet[2], now, false);
        }
    }

    /**
     * Movement of an entity not aboard: the first nearby frame whose cabin the move hits adjusts
     * it; a non-player landing inside the stay bounds gets registered aboard.
     */
    private static Vec3 outside(
            final Entity entity, final AboardOccupant occupant, final Vec3 movement, final Operation<Vec3> vanilla) {
        final Level level = entity.level();
        final int count = AboardRegistry.hostCount(level);
        if (count == 0) {
            return vanilla.call(entity, movement);
        }
        final Scratch scratch = SCRATCH.get();
        final double width = entity.getBbWidth();
        final double height = entity.getBbHeight();
        final double half = width * 0.5;
        final double wx = entity.getX();
        final double wy = entity.getY();
        final double wz = entity.getZ();
        // The first frame in registry order that the move hits wins; later frames are not tested
        // against the adjusted move.
        for (int i = 0; i < count; i++) {
            final Entity hostEntity = AboardRegistry.hostAt(level, i);
            if (hostEntity.isRemoved()) {
                continue;
            }
            final CarFrameHost frame = (CarFrameHost) hostEntity;
            final CarPose pose = frame.framePose();
            // Cheap per-axis distance check against the frame origin before any rotation; frames
            // more than 20 blocks away on any axis are skipped.
            if (Math.abs(pose.ox - wx) > NEAR || Math.abs(pose.oy - wy) > NEAR || Math.abs(pose.oz - wz) > NEAR) {
                continue;
            }
            final double lx = pose.localX(wx, wy, wz);
            final double ly = pose.localY(wx, wy, wz);
            final double lz = pose.localZ(wx, wy, wz);
            // Unlike the carried path, the full 3-axis rotation is used here, so a tilted frame
            // also turns the vertical part of the move.
            final double lmx = movement.x * pose.xx + movement.y * pose.xy + movement.z * pose.xz;
            final double lmy = movement.x * pose.yx + movement.y * pose.yy + movement.z * pose.yz;
            final double lmz = movement.x * pose.zx + movement.y * pose.zy + movement.z * pose.zz;
            final CabinShape shape = frame.cabinShape();
            // Skip frames whose cabin bounds the swept box doesn't reach.
            if (!shape.nearBounds(
                    Math.min(lx, lx + lmx) - half, Math.min(ly, ly + lmy), Math.min(lz, lz + lmz) - half,
                    Math.max(lx, lx + lmx) + half, Math.max(ly, ly + lmy) + height, Math.max(lz, lz + lmz) + half)) {
                continue;
            }
            final CabinCollide.Result result = scratch.result;
            CabinCollide.collide(
                    shape, lx, ly, lz, width, height, lmx, lmy, lmz, stepHeight(entity), entity.onGround(), result);
            // A move the cabin does not touch is left for the next frame or for vanilla with the
            // original request.
            if (!result.xHit && !result.zHit && !result.yHit) {
                continue;
            }
            final Vec3 adjusted = new Vec3(
                    pose.dirWorldX(result.dx, result.dy, result.dz),
                    pose.dirWorldY(result.dx, result.dy, result.dz),
                    pose.dirWorldZ(result.dx, result.dy, result.dz));
            final Vec3 moved = vanilla.call(entity, adjusted);
            // The flags live in per-thread scratch and are overwritten by the next outside move on
            // the same thread.
            final FrameMove flags = scratch.move;
            flags.host = hostEntity;
            flags.pose = pose;
            setFlags(flags, moved, adjusted, result);
            occupant.ouka$setFrameMove(flags);
            if (result.landed && !(entity instanceof ServerPlayer)) {
                final double nx = pose.localX(wx + moved.x, wy + moved.y, wz + moved.z);
                final double ny = pose.localY(wx + moved.x, wy + moved.y, wz + moved.z);
                final double nz = pose.localZ(wx + moved.x, wy + moved.y, wz + moved.z);
                // Boarding uses the position after vanilla moved, and only if it lies inside the
                // stay bounds.
                if (shape.inStay(nx, ny, nz)) {
                    final Aboard boarded = AboardRegistry.board(
                            entity, hostEntity, pose, nx, ny, nz, level.getGameTime(), false);
                    // The flags are copied into the rider's own FrameMove so they stay valid after
                    // scratch is reused; the pose points at the new snapshot.
                    boarded.move.host = hostEntity;
                    boarded.move.pose = boarded.snapshot;
                    boarded.move.worldXHit = flags.worldXHit;
                    boarded.move.worldZHit = flags.worldZHit;
                    boarded.move.cabinXHit = flags.cabinXHit;
                    boarded.move.cabinZHit = flags.cabinZHit;
                    boarded.move.vertical = flags.vertical;
                    boarded.move.below = flags.below;
                    occupant.ouka$setFrameMove(boarded.move);
                }
            }
            return moved;
        }
        return vanilla.call(entity, movement);
    }

    /** Carries every rider of {@code host} along to its new pose; stale registrations are dropped. */
    public static void poseChanged(final Entity host, final CarPose to) {
        final long now = host.level().getGameTime();
        // Walks backwards so unboard during the loop does not skip the next occupant.
        for (int i = AboardRegistry.occupantCount(host) - 1; i >= 0; i--) {
            final Entity e = AboardRegistry.occupantAt(host, i);
            final Aboard aboard = AboardRegistry.aboard(e);
            // Registrations pointing at another host, removed entities and passengers are dropped
            // here instead of being carried.
            if (aboard == null || aboard.host() != host || e.isRemoved() || e.isPassenger()) {
                AboardRegistry.unboard(e);
                continue;
            }
            // Remote mirrors stay registered but are not moved by the server pose.
            if (!aboard.remote()) {
                carry(e, aboard, to, now);
            }
        }
    }

    /** Moves one rider with its host: same local position under the new pose, turned by the heading change. */
    private static void carry(final Entity entity, final Aboard aboard, final CarPose to, final long now) {
        if (entity instanceof ServerPlayer player && strayed(player, aboard, now)) {
            AboardServer.leave(player);
            return;
        }
        // The heading difference is taken before the snapshot is overwritten with the new pose.
        final float turn = (float) (to.heading - aboard.snapshot.heading);
        entity.setPos(
                to.worldX(aboard.lx, aboard.ly, aboard.lz),
                to.worldY(aboard.lx, aboard.ly, aboard.lz),
                to.worldZ(aboard.lx, aboard.ly, aboard.lz));
        if (turn != 0.0F) {
            entity.setYRot(entity.getYRot() + turn);
            if (entity instanceof LivingEntity living) {
                living.setYHeadRot(living.getYHeadRot() + turn);
                living.setYBodyRot(living.yBodyRot + turn);
            }
        }
        aboard.snapshot.copyFrom(to);
        if (entity instanceof ServerPlayer carried) {
            // Updating the chunk source after the teleport-like move keeps the player's tracked
            // chunks current.
            carried.level().getChunkSource().move(carried);
        }
    }

    /**
     * Whether a player should leave: dead or spectating, past the client wait deadline, or no
     * longer at its local position under the snapshot pose.
     */
    private static boolean strayed(final ServerPlayer player, final Aboard aboard, final long now) {
        if (player.isDeadOrDying() || player.isSpectator()) {
            return true;
        }
        // While waiting for the client, only the deadline counts; position drift is ignored.
        if (aboard.awaitingClient) {
            return now > aboard.awaitingUntil;
        }
        final CarPose s = aboard.snapshot;
        // The same 1e-4 tolerance as the drift check in carried, so a player moved by other code
        // leaves.
        return Math.abs(player.getX() - s.worldX(aboard.lx, aboard.ly, aboard.lz)) > RyuseiLimits.RESYNC
                || Math.abs(player.getY() - s.worldY(aboard.lx, aboard.ly, aboard.lz)) > RyuseiLimits.RESYNC
                || Math.abs(player.getZ() - s.worldZ(aboard.lx, aboard.ly, aboard.lz)) > RyuseiLimits.RESYNC;
    }

    /** Zeroes the horizontal velocity components, in frame-local axes, that hit a cabin wall. */
    public static void removeWallVelocity(final Entity entity, final FrameMove frame) {
        final CarPose pose = frame.pose;
        if (pose == null) {
            return;
        }
        final Vec3 velocity = entity.getDeltaMovement();
        final double lvx = frame.cabinXHit ? 0.0 : pose.flatLocalX(velocity.x, velocity.z);
        final double lvz = frame.cabinZHit ? 0.0 : pose.flatLocalZ(velocity.x, velocity.z);
        // The heading is taken from the horizontal part of the local z axis, normalised; with zx 0
        // and zz 1, hx is 0 and hz is 1, so local and world axes match.
        final double flat = Math.sqrt(pose.zx * pose.zx + pose.zz * pose.zz);
        final double hx = pose.zx / flat;
        final double hz = pose.zz / flat;
        // Rotates the surviving local components back to world axes; vertical velocity is kept as
        // is.
        entity.setDeltaMovement(lvx * hz + lvz * hx, velocity.y, lvz * hz - lvx * hx);
    }
}
