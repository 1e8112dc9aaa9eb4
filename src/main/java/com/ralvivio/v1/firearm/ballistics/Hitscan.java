package com.ralvivio.v1.firearm.ballistics;

import com.ralvivio.v1.sorcery.ward.WardFields;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Casts a shot against the world and the mobs in it and reports everything up to its end.
 *
 * <p>A shot walks through passable blocks while its penetration budget lasts, collects the living
 * entities along its path, and may bounce once off a hard surface it grazes.
 */
public final class Hitscan {

    private Hitscan() {
    }

    /** How far an entity box is padded for the bullet to count as hitting it. */
    public static final double BULLET_RADIUS = 0.05;

    /** How far below an entity's eyes a hit still counts as the head. */
    public static final double HEAD_BAND = 0.28;

    /** Most blocks one leg of a shot walks through before giving up. */
    public static final int MAX_BLOCKS = 64;

    /** How far past a crossed block the walk resumes, so the next clip does not start inside it. */
    static final double NUDGE = 1.0e-4;

    /**
     * How far before the first unloaded chunk boundary, measured in blocks along the ray, the
     * loaded fraction stops.
     */
    static final double UNLOADED_MARGIN = 1.0e-3;

    /** Traces a shot without any entities to skip. */
    public static ShotTrace trace(
            ServerLevel level, ServerPlayer shooter, Vec3 origin, Vec3 direction,
            double range, float penetration, int pierce, boolean allowRicochet) {
        return trace(level, shooter, origin, direction, range, penetration, pierce, allowRicochet,
                NO_STRUCK, 0, 0);
    }

    /**
     * @param skipCount how many entries of {@code skip}, starting at {@code skipOffset}, count as
     *                  already struck
     */
    public static ShotTrace trace(
            ServerLevel level, ServerPlayer shooter, Vec3 origin, Vec3 direction,
            double range, float penetration, int pierce, boolean allowRicochet,
            int[] skip, int skipOffset, int skipCount) {
        double length = direction.length();
        // NaN compares false with everything, so a garbage origin would sail past the range check
        if (!allFinite(origin) || !allFinite(direction) || length <= 1.0e-9 || !(range > 0)
                || Double.isInfinite(range)) {
            return new ShotTrace(origin, List.of(), 0, penetration, 1f, ShotEnd.RANGE, null, null, null, 0f);
        }
        CollisionContext shape = CollisionContext.of(shooter);
        Entity vehicle = shooter.getVehicle() != null ? shooter.getRootVehicle() : null;
        // A pierce of 0 or less still allows one hit; pierce 2 allows three.
        int maxHits = Math.max(0, pierce) + 1;
        List<ShotTrace.Hit> hits = new ArrayList<>(maxHits);
        List<LivingEntity> hitEntities = new ArrayList<>(maxHits);
        float budget = penetration;
        float keep = 1f;
        int blocks = 0;
        Vec3 from = origin;
        // The ray runs on a unit direction so that remaining, travelled and along are all in
        // blocks.
        Vec3 dir = direction.scale(1.0 / length);
        double remaining = range;
        double travelled = 0;
        Vec3 ricochetFrom = null;
        Vec3 ricochetDirection = null;
        int leg = 0;
        for (;;) {
            // The leg stops at the edge of the loaded chunks.
            double fraction = loadedFraction(level, from, from.add(dir.scale(remaining)));
            Vec3 to = from.add(dir.scale(remaining * fraction));
            // A ward field crossing shortens the leg the way a wall would.
            double wardFraction = WardFields.firstCrossing(level, from.x, from.y, from.z, to.x, to.y, to.z);
            boolean fielded = wardFraction < 1;
            if (fielded) {
                // The ward fraction is of the loaded leg, so the two fractions multiply.
                to = from.add(dir.scale(remaining * fraction * wardFraction));
            }

            // Entry distances of the blocks crossed this leg; at most MAX_BLOCKS fit, matching the
            // walk limit.
            double[] enters = new double[MAX_BLOCKS];
            int entered = 0;
            Vec3 cursor = from;
            Vec3 stop = null;
            Direction stopFace = null;
            BlockState stopState = null;
            int walked = 0;
            while (walked < MAX_BLOCKS) {
                BlockHitResult hit = level.clip(
                        new ClipContext(cursor, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shape));
                if (hit.getType() == HitResult.Type.MISS) {
                    break;
                }
                BlockPos pos = hit.getBlockPos();
                BlockState state = level.getBlockState(pos);
                // A walk that starts inside a block measures it from where the cursor stands.
                Vec3 entry = hit.isInside() ? cursor : hit.getLocation();
                double thickness = depthThrough(state.getCollisionShape(level, pos, shape), pos, entry, dir);
                double cost = Penetration.cost(state, thickness);
                // Written as a negated comparison so a NaN cost stops the shot instead of passing.
                if (!Penetration.passable(state) || !(cost <= budget + Penetration.BUDGET_EPSILON)) {
                    stop = entry;
                    stopFace = hit.getDirection();
                    stopState = state;
                    break;
                }
                // An infinite budget stays infinite; subtracting from it would still give
                // infinity, but this keeps a NaN from infinity minus infinity out.
                if (!Float.isInfinite(budget)) {
                    budget -= cost;
                }
                blocks++;
                // Measured from the leg start, the same origin candidates use for along, so
                // keepAfter compares like with like.
                enters[entered++] = from.distanceTo(entry);
                cursor = entry.add(dir.scale(thickness + NUDGE));
                // The walk past the leg end is over even if the clip would miss; comparing squares
                // avoids two square roots.
                if (from.distanceToSqr(cursor) >= from.distanceToSqr(to)) {
                    break;
                }
                walked++;
            }
            // A walk that used up MAX_BLOCKS without a stopping block ends at the cursor, not at
            // the leg end.
            boolean ran = stop == null && walked == MAX_BLOCKS;
            Vec3 end = stop != null ? stop : ran ? cursor : to;

            boolean killed = false;
            // Entities are only collected up to where the blocks stop the leg, so nothing behind a
            // wall is hit.
            for (Candidate candidate : candidates(level, shooter, vehicle, from, end, skip, skipOffset, skipCount)) {
                if (hits.size() >= maxHits) {
                    break;
                }
                LivingEntity living = candidate.entity();
                // A bounced leg may start inside a mob the first leg already struck.
                if (hitEntities.contains(living)) {
                    continue;
                }
                Vec3 at = candidate.point();
                boolean head = at.y >= living.getEyeY() - HEAD_BAND;
                hits.add(new ShotTrace.Hit(living, at, head, travelled + candidate.along(),
                        keep * keepAfter(enters, entered, candidate.along())));
                hitEntities.add(living);
                // The blocker is told where it was reached even when it lets the round pass.
                if (living instanceof RoundBlocker blocker) {
                    blocker.roundReached(at);
                    if (blocker.blocksRoundFrom(shooter)) {
                        killed = true;
                        break;
                    }
                }
            }
            // With an infinite position every block entered this leg counts, giving the keep at
            // the leg end.
            float legKeep = keep * keepAfter(enters, entered, Double.POSITIVE_INFINITY);

            if (hits.size() >= maxHits || killed) {
                // At least one hit exists here: maxHits is at least 1 and killed is set only after
                // adding a hit.
                ShotTrace.Hit last = hits.get(hits.size() - 1);
                return new ShotTrace(last.point(), hits, blocks, budget, last.keep(), ShotEnd.ENTITY,
                        ricochetFrom, ricochetDirection, null, 0f);
            }
            if (ran) {
                return new ShotTrace(cursor, hits, blocks, budget, legKeep, ShotEnd.BLOCK,
                        ricochetFrom, ricochetDirection, null, 0f);
            }
            if (stop != null) {
                // Only a hard surface hit at a grazing angle deflects the round, and only on the
                // first leg.
                double resistance = stopState.getBlock().getExplosionResistance();
                Vec3 faceNormal = stopFace.getUnitVec3();
                double spent = from.distanceTo(stop);
                // The dot with the face normal is the sine of the angle from the surface plane; at
                // 12 degrees that is about 0.208.
                boolean grazing = Math.abs(dir.dot(faceNormal))
                        <= Math.sin(Math.toRadians(Ricochet.MAX_GRAZING_DEGREES));
                boolean steel = resistance >= Ricochet.MIN_RESISTANCE;
                // Half of what is left of the leg; with 40 blocks left and 10 spent, the bounce
                // carries 15.
                double carry = (remaining - spent) * Ricochet.RANGE_KEEP;
                if (allowRicochet && leg == 0 && grazing && steel && carry > NUDGE) {
                    // Mirror reflection of the direction about the face.
                    Vec3 bounced = dir.subtract(faceNormal.scale(2 * dir.dot(faceNormal))).normalize();
                    ricochetFrom = stop;
                    ricochetDirection = bounced;
                    travelled += spent;
                    keep = legKeep * Ricochet.DAMAGE_KEEP;
                    // Starting just off the face keeps the next clip from hitting the same block
                    // at once.
                    from = stop.add(faceNormal.scale(NUDGE));
                    dir = bounced;
                    remaining = carry;
                    // Leg 1 can never bounce again, so a shot bounces at most once.
                    leg++;
                    continue;
                }
                return new ShotTrace(stop, hits, blocks, budget, legKeep, ShotEnd.BLOCK,
                        ricochetFrom, ricochetDirection, faceNormal, (float) resistance);
            }
            // A ward crossing ends the shot at the field only when the ward settles it.
            ShotEnd end2 = fielded && WardFields.settleCrossing(level)
                    ? ShotEnd.FIELD
                    // Stopping early on an unloaded chunk must not read as having struck something.
                    : fraction < 1 ? ShotEnd.UNLOADED : ShotEnd.RANGE;
            return new ShotTrace(to, hits, blocks, budget, legKeep, end2, ricochetFrom, ricochetDirection, null, 0f);
        }
    }

    /** A live entity whose padded box the ray crosses, with where on the ray it does so. */
    private record Candidate(LivingEntity entity, Vec3 point, double along) {
    }

    /** Living entities whose padded boxes the segment crosses, nearest-along first. */
    private static List<Candidate> candidates(
            ServerLevel level, ServerPlayer shooter, @Nullable Entity vehicle, Vec3 from, Vec3 end,
            int[] skip, int skipOffset, int skipCount) {
        List<Candidate> out = new ArrayList<>();
        // The search box is padded by one block more than the bullet so entities whose boxes reach
        // into the path are found.
        List<Entity> inBox = level.getEntities((Entity) null, new AABB(from, end).inflate(BULLET_RADIUS + 1.0),
                main -> main instanceof LivingEntity && main.isAlive() && !main.isSpectator()
                        && !exempt(shooter, vehicle, main) && !struck(skip, skipOffset, skipCount, main.getId()));
        for (Entity entity : inBox) {
            AABB box = entity.getBoundingBox().inflate(BULLET_RADIUS);
            // A ray starting inside a box would clip only where it leaves, so the start counts as
            // the hit point.
            Optional<Vec3> at = box.contains(from) ? Optional.of(from) : box.clip(from, end);
            if (at.isPresent()) {
                out.add(new Candidate((LivingEntity) entity, at.get(), from.distanceTo(at.get())));
            }
        }
        out.sort(Comparator.comparingDouble(Candidate::along));
        return out;
    }

    /**
     * Reads only count entries from offset, so the caller owns the array and its bounds.
     */
    private static boolean struck(int[] skip, int offset, int count, int id) {
        for (int i = 0; i < count; i++) {
            if (skip[offset + i] == id) {
                return true;
            }
        }
        return false;
    }

    private static final int[] NO_STRUCK = new int[0];

    private static boolean exempt(ServerPlayer shooter, @Nullable Entity vehicle, Entity entity) {
        // Anything riding in the same root vehicle as the shooter is exempt, including the vehicle
        // itself.
        return entity == shooter || vehicle != null && entity.getRootVehicle() == vehicle;
    }

    /**
     * The keep factor in force at {@code along}: one {@link Penetration#DAMAGE_KEEP_PER_BLOCK}
     * per block the bullet had already entered before that point.
     */
    private static float keepAfter(double[] enters, int count, double along) {
        float keep = 1f;
        for (int i = 0; i < count; i++) {
            // A block entered at exactly along does not count against a hit at that point.
            if (enters[i] < along) {
                keep *= Penetration.DAMAGE_KEEP_PER_BLOCK;
            }
        }
        return keep;
    }

    /**
     * How far the ray runs through a block's collision shape from its entry point, never less
     * than {@link Penetration#MIN_THICKNESS}.
     */
    static double depthThrough(VoxelShape shape, BlockPos pos, Vec3 entry, Vec3 dir) {
        if (shape.isEmpty()) {
            return Penetration.MIN_THICKNESS;
        }
        // Clip backwards from two blocks ahead to find where the ray leaves the shape.
        Vec3 finish = entry.add(dir.scale(2));
        // Clipping backwards finds the exit face as the first surface from the far side.
        BlockHitResult out = shape.clip(finish, entry, pos);
        if (out == null || out.getType() == HitResult.Type.MISS) {
            return Penetration.MIN_THICKNESS;
        }
        return Math.max(Penetration.MIN_THICKNESS, entry.distanceTo(out.getLocation()));
    }

    /**
     * The leading fraction of {@code to - from} that stays inside loaded chunks, walking the ray
     * chunk by chunk.
     */
    static double loadedFraction(ServerLevel level, Vec3 from, Vec3 to) {
        if (!allFinite(from) || !allFinite(to)) {
            return 0;
        }
        // Shifting by 4 turns a block coordinate into a chunk coordinate, flooring toward negative
        // infinity.
        int ox = floor(from.x) >> 4;
        int oz = floor(from.z) >> 4;
        if (!level.hasChunk(ox, oz)) {
            return 0;
        }
        int tx = floor(to.x) >> 4;
        int tz = floor(to.z) >> 4;
        double dx = to.x - from.x;
        double dz = to.z - from.z;
        int stepX = dx > 0 ? 1 : -1;
        int stepZ = dz > 0 ? 1 : -1;
        // Each axis carries its own step and its own progress along the ray, and whichever
        // chunk boundary lies nearer is crossed first.
        double tdx = dx == 0 ? Double.POSITIVE_INFINITY : 16.0 / Math.abs(dx);
        double tdz = dz == 0 ? Double.POSITIVE_INFINITY : 16.0 / Math.abs(dz);
        double nextX = dx > 0 ? ((ox + 1) * 16.0 - from.x) / dx
                : dx < 0 ? (ox * 16.0 - from.x) / dx : Double.POSITIVE_INFINITY;
        double nextZ = dz > 0 ? ((oz + 1) * 16.0 - from.z) / dz
                : dz < 0 ? (oz * 16.0 - from.z) / dz : Double.POSITIVE_INFINITY;
        double leg = from.distanceTo(to);
        // The margin is turned from blocks into a fraction of this leg's length.
        double margin = leg > 1.0e-9 ? UNLOADED_MARGIN / leg : 0;
        double boundary;
        // Every step moves one chunk toward the endpoint's chunk, so the walk terminates.
        for (;;) {
            if (ox == tx && oz == tz) {
                return 1;
            }
            // Once one axis is in the target column, only the other axis may step, so neither
            // overshoots.
            if (ox == tx || oz != tz && nextX > nextZ) {
                boundary = nextZ;
                oz += stepZ;
                nextZ += tdz;
            } else {
                boundary = nextX;
                ox += stepX;
                nextX += tdx;
            }
            if (!level.hasChunk(ox, oz)) {
                // A result of 0 means the shot goes nowhere; the clamp keeps a margin larger than
                // the boundary from going negative.
                return Math.clamp(boundary - margin, 0, 1);
            }
        }
    }

    // NaN/Infinity compare false against everything, so a bare range check lets them through
    private static boolean allFinite(Vec3 v) {
        return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }

    private static int floor(double d) {
        // A plain cast rounds toward zero; this rounds negatives down, so -0.5 gives -1.
        int i = (int) d;
        return d < i ? i - 1 : i;
    }

    /**
     * Pulls the shot's origin back from the first block between the eye and the desired origin,
     * by {@link #ORIGIN_BACKOFF} toward the eye. Fluids do not move the origin.
     */
    public static Vec3 clipOrigin(ServerLevel level, Vec3 eye, Vec3 desired) {
        BlockHitResult block = level.clip(
                new ClipContext(eye, desired, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                        CollisionContext.empty()));
        if (block.getType() == HitResult.Type.MISS) {
            return desired;
        }
        Vec3 wall = block.getLocation();
        double span = eye.distanceTo(wall);
        // The wall is at the eye: there is nowhere behind it left to stand.
        return span > ORIGIN_BACKOFF ? wall.add(eye.subtract(wall).scale(ORIGIN_BACKOFF / span)) : eye;
    }

    /** How far back toward the eye the shot's origin stands from a block that clips the muzzle. */
    public static final double ORIGIN_BACKOFF = 0.02;
}
