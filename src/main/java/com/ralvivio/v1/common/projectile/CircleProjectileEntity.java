package com.ralvivio.v1.common.projectile;

import com.ralvivio.v1.common.component.CircleColor;
import com.ralvivio.v1.common.component.CircleProjectileComponent;
import com.ralvivio.v1.common.component.TrajectoryMode;
import com.ralvivio.v1.common.registry.OukaEntities;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The unified Ouka weapon projectile.
 *
 * One entity, several trajectories — the {@link TrajectoryMode} rides in this entity's synced fields
 * and decides how {@link #steer} bends it each tick. Wall behaviour and the one-off effects hang
 * off the {@link CircleColor}: reflect-and-speed-up for Auroral Lime and Prismatic Chroma,
 * pass-through for Hyper Cyan, a split into two homing children for Rose Quartz, and piercing for
 * Hyper Cyan and Prismatic Chroma.
 *
 * Everything that decides something — where to look for a target, whether to bounce — happens on the
 * server; the client only moves by the synced velocity and renders the trail. {@link #steer} and
 * {@link #moveAndHit} are where the maths lives, {@link #tick} is the spine.
 */
public final class CircleProjectileEntity extends Projectile {

    // ── flight tuning ─────────────────────────────────────────────────────────────────────────────
    /** Blocks per tick. */
    public static final double SPEED = 1.6;
    /** Trail particle spacing along the path (blocks). */
    public static final double TRAIL_STEP = 0.4;
    /**
     * Caps trail particles per tick; at SPEED 1.6 and TRAIL_STEP 0.4 a round gives exactly 4.
     */
    public static final int TRAIL_MAX_PER_TICK = 4;
    /** x/y/z spread of a trail particle around the path, in blocks. */
    public static final double TRAIL_SPREAD = 0.12;
    public static final float TRAIL_SCALE = 1.4f;
    /** Ticks before a free projectile gives up (orbital guard lives twice as long). */
    public static final int LIFETIME = 100;
    public static final int GUARD_LIFETIME = 200;

    /** Base damage of a projectile. */
    public static final float BASE_DAMAGE = 8f;

    // ── wall behaviour ────────────────────────────────────────────────────────────────────────────
    /** Bounces available to a bouncing colour (Auroral Lime, Prismatic Chroma). */
    public static final int BOUNCES = 3;
    /** Speed multiplier applied on each bounce. */
    public static final double BOUNCE_SPEED_UP = 1.25;

    // ── homing ────────────────────────────────────────────────────────────────────────────────────
    public static final int HOMING_SEARCH_INTERVAL = 5;
    public static final double HOMING_RANGE = 24;
    /** dot(forward, toTarget) ≥ this to be a candidate. */
    public static final double HOMING_CONE_COS = 0.5;
    public static final double HOMING_TURN = Math.toRadians(12);

    // ── orbital guard ─────────────────────────────────────────────────────────────────────────────
    public static final double GUARD_RADIUS = 2.5;
    public static final double GUARD_HEIGHT = 1.2;
    /** Radians added to the orbit anchor per tick. */
    public static final double GUARD_SPIN = Math.toRadians(9);
    public static final double GUARD_WATCH = 6;

    // ── split (Rose Quartz: split into two homing children) ───────────────────────────────────────
    public static final int SPLIT_AGE = 6;
    public static final double SPLIT_ANGLE = Math.toRadians(35);

    private static final EntityDataAccessor<Integer> COLOR =
        SynchedEntityData.defineId(CircleProjectileEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> RING_RADIUS =
        SynchedEntityData.defineId(CircleProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SPIN =
        SynchedEntityData.defineId(CircleProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> MODE =
        SynchedEntityData.defineId(CircleProjectileEntity.class, EntityDataSerializers.INT);

    // Flight state. None of it is saved.
    private int age;
    private int lifetime = LIFETIME;
    private int bouncesLeft;
    private Vec3 axisOrigin = Vec3.ZERO;
    private int axisStart;
    private Vec3 axisDirection = new Vec3(0, 0, -1);
    private double axisSpeed = SPEED;
    private double guardAngle;
    private boolean guarding;
    private @Nullable Entity target;
    private boolean split;
    /** Entities this flight has already struck, so a piercing round damages each exactly once. */
    private final IntSet struck = new IntOpenHashSet();

    public CircleProjectileEntity(EntityType<? extends CircleProjectileEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    /**
     * Spawns one projectile from an origin and an already-chosen direction of travel; this only gives
     * the shot its data, its start and its speed.
     */
    public static CircleProjectileEntity create(
        ServerLevel level, LivingEntity shooter, CircleProjectileComponent data, Vec3 start, Vec3 velocity) {
        CircleProjectileEntity projectile = new CircleProjectileEntity(OukaEntities.CIRCLE_PROJECTILE, level);
        projectile.setOwner(shooter);
        projectile.setData(data);
        projectile.setPos(start);
        projectile.setDeltaMovement(velocity);
        projectile.axisOrigin = start;
        projectile.axisDirection = velocity.lengthSqr() < 1.0e-12 ? new Vec3(0, 0, -1) : velocity.normalize();
        projectile.axisSpeed = velocity.length();
        projectile.bouncesLeft = data.color() == CircleColor.AURORAL_LIME || data.color() == CircleColor.PRISMATIC_CHROMA
            ? BOUNCES : 0;
        projectile.lifetime = data.mode() == TrajectoryMode.ORBITAL_GUARD ? GUARD_LIFETIME : LIFETIME;
        projectile.guarding = data.mode() == TrajectoryMode.ORBITAL_GUARD;
        ProjectileUtil.rotateTowardsMovement(projectile, 1.0F); // point the torus the way it travels from the first frame
        return projectile;
    }

    /** Where on the guard orbit this projectile hangs; not synced. */
    public void setGuardAngle(double angle) {
        this.guardAngle = angle;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(COLOR, 0);
        builder.define(RING_RADIUS, 0.75f);
        builder.define(SPIN, 2f);
        builder.define(MODE, 0);
    }

    /** Writes the whole payload onto the synced fields. */
    public void setData(CircleProjectileComponent data) {
        this.entityData.set(COLOR, data.colorIndex());
        this.entityData.set(RING_RADIUS, data.ringRadius());
        this.entityData.set(SPIN, data.spinSpeed());
        this.entityData.set(MODE, data.mode().ordinal());
    }

    /** Reads the payload back off the synced fields. */
    public CircleProjectileComponent data() {
        return new CircleProjectileComponent(
            this.entityData.get(COLOR),
            this.entityData.get(RING_RADIUS),
            this.entityData.get(SPIN),
            TrajectoryMode.byOrdinal(this.entityData.get(MODE)));
    }

    public CircleColor color() {
        return CircleColor.byIndex(this.entityData.get(COLOR));
    }

    public int age() {
        return this.age;
    }

    public int bouncesLeft() {
        return this.bouncesLeft;
    }

    /** The entity this projectile is currently steering for, if any. */
    public @Nullable Entity target() {
        return this.target;
    }

    // ── flight ────────────────────────────────────────────────────────────────────────────────────

    @Override
    protected double getDefaultGravity() {
        return 0;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false; // a round cannot be damaged
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSquared) {
        return distanceSquared < 128 * 128;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        if (!super.canHitEntity(entity)) return false;
        if (this.struck.contains(entity.getId())) return false;
        Entity shooter = this.getOwner();
        // An enemy is what a round is for; an Emerald Radiance wave can additionally strike the
        // shooter's allies. A wave never strikes its shooter.
        if (Targets.isEnemy(shooter, entity)) return true;
        // The owner check is needed because isAlly counts every player, the shooter included.
        return color() == CircleColor.EMERALD_RADIANCE && entity != shooter && Targets.isAlly(shooter, entity);
    }

    private boolean passesWalls() {
        return color() == CircleColor.HYPER_CYAN; // the one colour that lances through the level
    }

    private boolean piercesEnemies() {
        return color() == CircleColor.HYPER_CYAN || color() == CircleColor.PRISMATIC_CHROMA;
    }

    @Override
    public void tick() {
        super.tick();
        this.age++;
        // From here on the code runs only on the server; the client moves itself each tick so the
        // round shows between sync updates.
        if (!(level() instanceof ServerLevel level)) {
            // Client mirror: fly by the synced movement. Steering and hits are server truth.
            setPos(position().add(getDeltaMovement()));
            leaveTrail();
            ProjectileUtil.rotateTowardsMovement(this, 0.5F);
            return;
        }
        // The check follows age++, so a round lives for lifetime ticks and is discarded on tick
        // lifetime + 1.
        if (this.age > this.lifetime) {
            discard();
            return;
        }

        // At SPLIT_AGE a Rose Quartz round throws itself into two homing halves that peel off
        // SPLIT_ANGLE either side and fly on for themselves, then vanishes.
        if (color() == CircleColor.ROSE_QUARTZ && !this.split && this.age == SPLIT_AGE) {
            splitInTwo(level);
            return;
        }

        // Steering must come first, since moveAndHit sweeps along the velocity set here.
        setDeltaMovement(steer(level));
        if (moveAndHit(level)) return; // struck something: it is gone
        ProjectileUtil.rotateTowardsMovement(this, 0.5F);
    }

    private void leaveTrail() {
        Vec3 to = position();
        Vec3 moved = getDeltaMovement();
        // The count is at least 1 even when the round barely moves, and at most TRAIL_MAX_PER_TICK
        // after fast bounces.
        int count = Math.clamp(Math.round(moved.length() / TRAIL_STEP), 1, TRAIL_MAX_PER_TICK);
        Vec3 from = to.subtract(moved);
        for (int i = 0; i < count; i++) {
            // The (i + 0.5)/count fractions put the particles at the middles of equal slices of
            // this tick's path, never on its ends.
            Vec3 at = from.add(moved.scale((i + 0.5) / count));
            // Hug the line rather than spray about it, in the colour's glow at this age.
            double x = at.x + (this.random.nextDouble() - 0.5) * TRAIL_SPREAD;
            double y = at.y + 0.25 + (this.random.nextDouble() - 0.5) * TRAIL_SPREAD;
            double z = at.z + (this.random.nextDouble() - 0.5) * TRAIL_SPREAD;
            // A Sakura round sheds cherry leaves instead of dust.
            if (color() == CircleColor.SAKURA_PINK) {
                level().addParticle(ParticleTypes.CHERRY_LEAVES, x, y, z, 0.0, -0.02, 0.0);
            } else {
                level().addParticle(new DustParticleOptions(color().glowRgbAt(this.age), TRAIL_SCALE), x, y, z, 0, 0, 0);
            }
        }
    }

    // ── steering ──────────────────────────────────────────────────────────────────────────────────

    private Vec3 steer(ServerLevel level) {
        Vec3 velocity = getDeltaMovement();
        CircleProjectileComponent data = data();
        return switch (data.mode()) {
            case HOMING -> home(level, velocity);

            case SPIRAL -> {
                // A spiral's time runs from axisStart, which a bounce resets, so the winding
                // restarts off each new heading.
                int steps = this.age - this.axisStart;
                // spinSpeed is turns per second at 20 ticks a second; at 2 turns per second a tick
                // adds 2π·2/20 ≈ 0.63 radians.
                double angle = 2 * Math.PI * steps * data.spinSpeed() / 20;
                // At ringRadius 0.75 the offset is 0.15 after one tick, 0.45 after three and the
                // full 0.75 from tick 5 on.
                double radius = data.ringRadius() * Math.min(1, steps / 5.0); // the ring opens over 5 ticks
                // The centre moves along the launch axis at the launch speed, so the round keeps
                // its forward pace while it circles.
                Vec3 centre = this.axisOrigin.add(this.axisDirection.scale(this.axisSpeed * steps));
                // The returned velocity is exactly the jump from the current position to the next
                // spiral point, so drift from a clipped move corrects itself next tick.
                yield centre.add(Trajectories.spiralOffset(this.axisDirection, radius, angle)).subtract(position());
            }

            // The wave orbits the caster and watches; once an enemy comes within watching range it
            // commits to it. If nothing comes near, it stays on the orbit.
            case ORBITAL_GUARD -> {
                Entity owner = getOwner();
                if (!this.guarding || owner == null || !owner.isAlive()) {
                    // Released: home from the current heading, or from the launch axis if standing still.
                    yield home(level, velocity.lengthSqr() < 1.0e-6 ? this.axisDirection.scale(SPEED) : velocity);
                }
                // Guards search on ticks 0, 5, 10…, while homing searches on ticks 1, 6, 11…; a
                // found target stays cached in between.
                if (this.age % HOMING_SEARCH_INTERVAL == 0) {
                    // A minCos of -2 makes the cone test always pass, so the guard watches all
                    // round the owner.
                    this.target = nearestEnemy(level, owner, owner.position(), GUARD_WATCH, null, -2);
                }
                if (this.target == null) {
                    // The angle advances GUARD_SPIN per tick from this round's own guardAngle, so
                    // rounds given different angles keep their spacing.
                    Vec3 point = Trajectories.orbit(owner.position(), GUARD_RADIUS, this.guardAngle + this.age * GUARD_SPIN, GUARD_HEIGHT);
                    Vec3 toPoint = point.subtract(position());
                    double dist = toPoint.length();
                    // The chase toward the orbit point is capped at twice SPEED, 3.2 blocks a
                    // tick, so a guard can catch up with a moving owner without jumping.
                    yield dist > SPEED * 2 ? toPoint.scale(SPEED * 2 / dist) : toPoint;
                }
                // Once cleared, guarding stays false, and later ticks take the released branch and
                // home with HOMING's cone and range.
                this.guarding = false; // an enemy came within watching range: commit
                yield this.target.getBoundingBox().getCenter().subtract(position()).normalize().scale(SPEED);
            }

            default -> velocity;
        };
    }

    private Vec3 home(ServerLevel level, Vec3 velocity) {
        // A dead target is dropped at once, without waiting for the next search tick.
        if (this.age % HOMING_SEARCH_INTERVAL == 1 || (this.target != null && !this.target.isAlive())) {
            // A stopped round searches along its launch axis, because normalising a zero vector
            // would give no direction.
            Vec3 forward = velocity.lengthSqr() < 1.0e-9 ? this.axisDirection : velocity.normalize();
            this.target = nearestEnemy(level, getOwner(), position(), HOMING_RANGE, forward, HOMING_CONE_COS);
        }
        if (this.target == null) return velocity; // nothing acquired yet: keep the line
        return Trajectories.steer(velocity, this.target.getBoundingBox().getCenter().subtract(position()), HOMING_TURN);
    }

    /**
     * Finds the nearest living {@link Targets#isEnemy} within {@code range} of {@code from}.
     *
     * When a {@code forward} axis is supplied, only entities inside the {@code minCos} cone are
     * considered. A guard orbiter passes {@code minCos = -2} (cos never goes below −1, so every
     * bearing qualifies) and watches all round.
     */
    static @Nullable LivingEntity nearestEnemy(ServerLevel level, @Nullable Entity owner, Vec3 from,
                                               double range, @Nullable Vec3 forward, double minCos) {
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class,
            new AABB(from, from).inflate(range),
            entity -> {
                if (!Targets.isEnemy(owner, entity)) return false;
                Vec3 to = entity.getBoundingBox().getCenter().subtract(from);
                double distance = to.length();
                if (distance > range) return false;
                // A target at the origin has no defined bearing, so it is let through instead of
                // dividing by zero.
                if (forward == null || distance < 1.0e-6) return true;
                return to.scale(1 / distance).dot(forward) >= minCos;
            });
        // The AABB is a cube; the distance check in the filter trims it to a sphere of range
        // before the nearest is chosen.
        return candidates.stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(from))).orElse(null);
    }

    // ── hits & walls ──────────────────────────────────────────────────────────────────────────────

    /**
     * Advances to where this tick's sweep lands: stops at a wall unless it lances through, checks the
     * swept segment for entities, and either strikes or moves. Returns {@code true} when this flight
     * is over (it struck, or ran out of bounces).
     */
    private boolean moveAndHit(ServerLevel level) {
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());

        // ── walls ─────────────────────────────────────────────────────────────────────────────────
        BlockHitResult wall = null;
        if (!passesWalls()) {
            BlockHitResult clip = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
            if (clip.getType() != HitResult.Type.MISS) {
                wall = clip;
                to = clip.getLocation(); // a round does not punch through stone
            }
        }

        // ── entities along the swept segment ──────────────────────────────────────────────────────
        AABB swept = getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        if (piercesEnemies()) {
            // Hyper Cyan and Prismatic Chroma rounds carry through every victim they lay across their
            // path, each struck exactly once (this.struck).
            for (Entity victim : level.getEntities(this, swept, this::canHitEntity)) {
                // The victim box is padded by 0.3, and the contains check covers a round that
                // starts a tick already inside a victim.
                if (victim.getBoundingBox().inflate(0.3).clip(from, to).isPresent()
                    || victim.getBoundingBox().inflate(0.3).contains(from)) {
                    // The id is recorded before the strike, so a victim can never be struck twice
                    // by this round, even if it stays in the path.
                    this.struck.add(victim.getId());
                    CircleEffects.strike(level, this, victim);
                }
            }
        } else {
            EntityHitResult struck = ProjectileUtil.getEntityHitResult(level, this, from, to, swept, this::canHitEntity);
            if (struck != null) {
                setPos(struck.getLocation());
                CircleEffects.strike(level, this, struck.getEntity());
                impact(level, struck.getLocation());
                return true;
            }
        }

        // A piercing round always reaches the end of its segment; a non-piercing round gets here
        // only if nothing was struck.
        setPos(to);

        if (wall != null) {
            // ── a round with bounces left reflects instead of dying (Auroral Lime, Prismatic Chroma) ──
            if (this.bouncesLeft <= 0) {
                impact(level, to);
                return true;
            }
            this.bouncesLeft--;
            // Each bounce multiplies speed by 1.25, so after three bounces a round at 1.6 moves
            // about 3.1 blocks a tick.
            Vec3 bounced = Trajectories.reflect(getDeltaMovement(), wall.getDirection()).scale(BOUNCE_SPEED_UP);
            setDeltaMovement(bounced);
            // The round is pushed 0.05 off the face along its normal, so next tick's clip does not
            // start inside the wall.
            setPos(to.add(Vec3.atLowerCornerOf(wall.getDirection().getUnitVec3i()).scale(0.05)));
            // The spiral axis is reset to the bounce point, heading and speed, or the spiral
            // centre would carry on into the wall.
            this.axisOrigin = position();
            this.axisDirection = bounced.normalize();
            this.axisSpeed = bounced.length();
            this.axisStart = this.age; // a spiral restarts its winding off the new heading
        }
        return false;
    }

    private void impact(ServerLevel level, Vec3 at) {
        CircleImpactEntity.spawn(level, this, at);
        discard();
    }

    // ── split ─────────────────────────────────────────────────────────────────────────────────────

    private void splitInTwo(ServerLevel level) {
        Entity shooter = getOwner();
        CircleProjectileComponent data = data();
        // The children are the same colour and magnitude, and they HOME.
        CircleProjectileComponent homing = new CircleProjectileComponent(
            data.colorIndex(), data.ringRadius(), data.spinSpeed(), TrajectoryMode.HOMING);
        for (double turn : new double[] { SPLIT_ANGLE, -SPLIT_ANGLE }) {
            // Without a living shooter no children are made, yet the parent is still discarded.
            CircleProjectileEntity child = shooter instanceof LivingEntity liver
                ? CircleProjectileEntity.create(level, liver, homing, position(), Trajectories.yaw(getDeltaMovement(), turn))
                : null;
            if (child == null) continue;
            child.split = true; // a child does not split again
            // Children get only the parent's remaining lifetime, so a split cannot lengthen a
            // round's flight.
            child.age = this.age; // …and it keeps its parent's age toward the lifetime
            level.addFreshEntity(child);
        }
        discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
    }
}
