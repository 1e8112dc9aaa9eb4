/*
 * Server-side lifecycle of a pulling sphere owned by one player. startCharge spawns it in front of
 * the owner. While it is uncharged, each tick repositions it along the owner's gaze, widens its
 * distance over the first 60 ticks (and, at maximum output, its synced scale), and advances the
 * chant count. release switches it to a phase where it is no longer repositioned, and it is
 * discarded 208 ticks later. Until 200 ticks after release, each tick pulls and periodically
 * damages nearby living entities and clears random blocks around centre(), with damage scaled by
 * completed chants and output mode.
 */
package com.ralvivio.v1.limitless.entity;

import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.limitless.GojoChant;
import com.ralvivio.v1.limitless.LimitlessOutput;
import com.ralvivio.v1.limitless.LimitlessVelocity;
import com.ralvivio.v1.mixin.LivingEntityHurtCooldownAccessor;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Charging entity for Gojo's Lapse: 蒼 (Blue). It grows into a blue sphere in
 * front of its owner, pulls nearby living entities toward its centre and clears
 * blocks around it.
 */
public class LapseBlueEntity extends LimitlessMobEntity {
    /**
     * Timing in ticks: charging grows the sphere for TRAVEL_TICKS, the pull stops once
     * releasedTicks reaches ACTIVE_TICKS, and the entity is discarded at DISCARD_TICKS.
     */
    public static final int TRAVEL_TICKS = 60;
    public static final int RELEASE_TIMEOUT_TICKS = 240;
    public static final int ACTIVE_TICKS = 200;
    public static final int DISCARD_TICKS = 208;

    /** Distance in front of the owner's eyes at the start of charging. */
    public static final double START_DISTANCE = 0.85;
    /**
     * Final distance from the owner's eyes, reached after TRAVEL_TICKS and chosen by
     * endDistance(); only maximum output grows the scale, from MIN_SCALE up to MAXIMUM_END_SCALE.
     */
    public static final double NORMAL_END_DISTANCE = 7.0;
    public static final double MAXIMUM_END_DISTANCE = 12.0;
    public static final float MIN_SCALE = 0.25f;
    public static final float MAXIMUM_END_SCALE = 1.75f;

    /**
     * The maximum-output pull and damage radii are 1.5 times the normal ones; DAMAGE is the base
     * hit before chant and output multipliers.
     */
    public static final double PULL_RADIUS = 6.0;
    public static final double MAXIMUM_PULL_RADIUS = 9.0;
    public static final double DAMAGE_RADIUS = 2.6;
    public static final double MAXIMUM_DAMAGE_RADIUS = 3.9000000000000004;
    public static final float DAMAGE = 0.375f;

    /**
     * Damage lands only on ticks where tickCount is a multiple of this, so at most four hits per
     * second per target at 20 ticks per second.
     */
    public static final int DAMAGE_INTERVAL_TICKS = 5;

    /**
     * Pull per tick is (PULL_BASE + PULL_SLOPE × (1 − d/r)) × PULL_SCALE, ranging from 0.056 at
     * the pull radius to about 0.2 near the centre.
     */
    public static final double PULL_BASE = 0.08;
    public static final double PULL_SLOPE = 0.22;
    public static final double PULL_SCALE = 0.7;

    /** Bounds for the random block collapse around the sphere. */
    public static final double MAXIMUM_BLOCK_RADIUS = 10.5;
    /**
     * Per-tick caps on block clearing: at most 192 random samples and 56 removed blocks, whichever
     * is reached first.
     */
    public static final int MAXIMUM_BLOCK_ATTEMPTS = 192;
    public static final int MAXIMUM_BLOCKS_PER_TICK = 56;

    /** Height of the pull centre above the entity, and how far the sphere stays in front of a wall. */
    public static final double CENTRE_HEIGHT = 0.75;
    public static final double WALL_BACKOFF = 0.45;

    /**
     * Values synchronised to clients; the server also reads RELEASED and BLUE_SCALE from here, but
     * for output mode it uses the plain maximumOutput field, set alongside MAXIMUM_OUTPUT only in
     * startCharge.
     */
    private static final EntityDataAccessor<Boolean> RELEASED =
            SynchedEntityData.defineId(LapseBlueEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> BLUE_SCALE =
            SynchedEntityData.defineId(LapseBlueEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> MAXIMUM_OUTPUT =
            SynchedEntityData.defineId(LapseBlueEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Plain fields held only on the side that set them; owner is not synced and is resolved to an
     * online player by findOwner each tick, and completedChants is fed back into GojoChant.update
     * every charging tick.
     */
    private Optional<UUID> owner = Optional.empty();
    private boolean maximumOutput;
    private int chargeTicks;
    private int releasedTicks;
    private int completedChants;

    /**
     * Returns null when no owner has been assigned, unlike getOwnerUuid, which exposes the
     * Optional.
     */
    public UUID ownerUuid() { return owner.orElse(null); }

    public LapseBlueEntity(EntityType<? extends LimitlessMobEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RELEASED, false);
        builder.define(BLUE_SCALE, MIN_SCALE);
        builder.define(MAXIMUM_OUTPUT, false);
    }

    /**
     * The only place the output mode is set; the sphere is placed at START_DISTANCE before being
     * added to the level, so its first tick already starts in front of the player.
     */
    public static LapseBlueEntity startCharge(ServerPlayer player, boolean maximumOutput) {
        LapseBlueEntity blue = new LapseBlueEntity(OukaEntities.LAPSE_BLUE, player.level());
        blue.owner = Optional.of(player.getUUID());
        blue.maximumOutput = maximumOutput;
        blue.entityData.set(MAXIMUM_OUTPUT, maximumOutput);
        blue.setNoAi(true);
        blue.setNoGravity(true);
        blue.setGlowingTag(false);
        blue.followOwner(player, START_DISTANCE);
        player.level().addFreshEntity(blue);
        return blue;
    }

    /**
     * Ownership passes to the releasing player, and resetting releasedTicks starts both the
     * 200-tick active window and the 208-tick discard countdown; the scale is kept at no less than
     * MIN_SCALE.
     */
    public void release(ServerPlayer player) {
        owner = Optional.of(player.getUUID());
        entityData.set(RELEASED, true);
        releasedTicks = 0;
        entityData.set(BLUE_SCALE, Math.max(getBlueScale(), MIN_SCALE));
    }

    public boolean isReleased() { return entityData.get(RELEASED); }
    public boolean isMaximumOutput() { return entityData.get(MAXIMUM_OUTPUT); }
    public float getBlueScale() { return entityData.get(BLUE_SCALE); }
    public int getReleasedTicks() { return releasedTicks; }
    public int getChargeTicks() { return chargeTicks; }

    public boolean isOwner(UUID id) { return owner.isPresent() && owner.get().equals(id); }
    public Optional<UUID> getOwnerUuid() { return owner; }

    public boolean isOwner(Entity entity) { return entity != null && isOwner(entity.getUUID()); }

    public double endDistance() {
        return maximumOutput ? MAXIMUM_END_DISTANCE : NORMAL_END_DISTANCE;
    }

    /**
     * Neither pushable nor collidable, so targets dragged into it do not shove it aside.
     */
    @Override public boolean isPushable() { return false; }
    @Override public boolean canBeCollidedWith(Entity entity) { return false; }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs on the server only; clients just read the synced data.
        if (!(level() instanceof ServerLevel level)) return;
        if (isReleased()) {
            releasedTicks++;
            // Because DISCARD_TICKS is the smaller limit, a released sphere is removed on the
            // 208th tick after release.
            if (releasedTicks > RELEASE_TIMEOUT_TICKS || releasedTicks >= DISCARD_TICKS) {
                discard();
                return;
            }
        }
        ServerPlayer player = findOwner(level);
        // Charging needs a live owner, so a sphere whose owner logs off or dies before release is
        // discarded; after release, a missing owner is tolerated.
        if (!isReleased()) {
            if (player == null || !player.isAlive()) {
                discard();
                return;
            }
            setDeltaMovement(Vec3.ZERO);
            chargeTicks++;
            // GojoChant.update returns the new completed count, which later scales damage through
            // chantDamageMultiplier.
            completedChants = GojoChant.update(
                    player, tickCount, completedChants, GojoChant.BLUE_CHANTS, 1.0, false);
            if (chargeTicks < TRAVEL_TICKS) {
                // Example: at chargeTicks 30, t = 0.5, so a maximum-output sphere has scale 0.25 +
                // 0.5 × 1.5 = 1.0 and sits 0.85 + 0.5 × 11.15 ≈ 6.43 blocks out, while a normal
                // one keeps scale 0.25 at about 3.93 blocks.
                double t = Math.min(1.0, chargeTicks / (double) TRAVEL_TICKS);
                entityData.set(BLUE_SCALE, Mth.lerp(
                        (float) t, MIN_SCALE, maximumOutput ? MAXIMUM_END_SCALE : MIN_SCALE));
                followOwner(player, Mth.lerp(t, START_DISTANCE, endDistance()));
            } else {
                followOwner(player, endDistance());
            }
        }
        // While charging, releasedTicks stays 0, so this runs every charging tick; after release
        // it stops from tick 200, even though the entity lives until 208.
        if (releasedTicks < ACTIVE_TICKS) {
            applyPullAndDamage(level, player);
            collapseBlocks(level, centre(), player);
        }
    }

    /**
     * Pull and collapse centre, raised CENTRE_HEIGHT above the position that followOwner sets.
     */
    public Vec3 centre() {
        return new Vec3(getX(), getY() + CENTRE_HEIGHT, getZ());
    }

    private void applyPullAndDamage(ServerLevel level, ServerPlayer player) {
        double pullRadius = maximumOutput ? MAXIMUM_PULL_RADIUS : PULL_RADIUS;
        double damageRadius = maximumOutput ? MAXIMUM_DAMAGE_RADIUS : DAMAGE_RADIUS;
        Vec3 centre = centre();
        float damage = LimitlessOutput.outputDamage(
                DAMAGE * chantDamageMultiplier(), player, level.getGameTime(), maximumOutput);
        // The box is a cube around the feet position rather than centre(), so entities in its
        // corners beyond pullRadius are still pulled, at the minimum strength, because distance is
        // clamped to the radius.
        AABB box = new AABB(getX() - pullRadius, getY() - pullRadius, getZ() - pullRadius,
                getX() + pullRadius, getY() + pullRadius, getZ() + pullRadius);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, box,
                candidate -> candidate != this && !isOwner(candidate) && candidate.isAlive());
        for (LivingEntity target : targets) {
            Vec3 targetCentre = target.position().add(0, target.getBbHeight() * 0.5, 0);
            Vec3 toCentre = centre.subtract(targetCentre);
            // Distance is floored at 0.5 so a target at the centre still gets a near-maximum pull;
            // with radius 6, d = 3 gives (0.08 + 0.22 × 0.5) × 0.7 = 0.133.
            double distance = Math.max(0.5, toCentre.length());
            double power = (PULL_BASE + PULL_SLOPE * (1.0 - Math.min(distance, pullRadius) / pullRadius)) * PULL_SCALE;
            LimitlessVelocity.push(target, toCentre.normalize().scale(power));
            // Clearing fall distance each tick keeps the pull's motion from building up fall
            // damage.
            target.resetFallDistance();
            if (distance <= damageRadius && tickCount % DAMAGE_INTERVAL_TICKS == 0) {
                ((LivingEntityHurtCooldownAccessor) target).ouka$setDamageCooldownTime(0);
                DamageSource source = level.damageSources().source(DamageTypes.MAGIC, this, player);
                target.hurtServer(level, source, damage);
            }
        }
    }

    public int getCompletedChants() {
        return completedChants;
    }

    public float chantDamageMultiplier() {
        return LimitlessOutput.chantMultiplier(completedChants);
    }

    /**
     * Removes random breakable, non-fluid blocks within the collapse radius,
     * sparing the owner's footing.
     */
    private void collapseBlocks(ServerLevel level, Vec3 centre, ServerPlayer player) {
        // With no owner online, no blocks are cleared, which also guarantees a non-null player for
        // isProtectedShooterFooting.
        if (player == null) return;
        RandomSource random = level.getRandom();
        BlockPos origin = BlockPos.containing(centre);
        int cleared = 0;
        int checked = 0;
        while (checked < MAXIMUM_BLOCK_ATTEMPTS && cleared < MAXIMUM_BLOCKS_PER_TICK) {
            checked++;
            // Raising the uniform sample to 1.85 biases radii toward the centre: a sample of 0.5
            // gives 10.5 × 0.277 ≈ 2.9 blocks. acos(1 − 2u) spreads directions evenly over the
            // sphere instead of bunching them at the poles.
            double radius = MAXIMUM_BLOCK_RADIUS * Math.pow(random.nextDouble(), 1.85);
            double azimuth = random.nextDouble() * Math.PI * 2.0;
            double inclination = Math.acos(1.0 - 2.0 * random.nextDouble());
            BlockPos pos = origin.offset(
                    (int) Math.round(radius * Math.sin(inclination) * Math.cos(azimuth)),
                    (int) Math.round(radius * Math.cos(inclination)),
                    (int) Math.round(radius * Math.sin(inclination) * Math.sin(azimuth)));
            // Rounding each axis can push a position outside the radius; such samples are dropped
            // but still count as attempts.
            if (pos.distToCenterSqr(centre.x, centre.y, centre.z) > MAXIMUM_BLOCK_RADIUS * MAXIMUM_BLOCK_RADIUS) continue;
            BlockState state = level.getBlockState(pos);
            // Skips air, any block holding fluid (waterlogged ones included) and unbreakable
            // blocks, whose destroy speed is negative.
            if (state.isAir() || !state.getFluidState().isEmpty()
                    || state.getDestroySpeed(level, pos) < 0.0F) continue;
            if (isProtectedShooterFooting(player, pos)) continue;
            if (state.hasBlockEntity()) level.removeBlockEntity(pos);
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            cleared++;
        }
    }

    static boolean isProtectedShooterFooting(ServerPlayer player, BlockPos pos) {
        // Spares the layer just below the owner's feet, one block beyond their bounding box on each side.
        if (pos.getY() != player.blockPosition().getY() - 1) return false;
        // Example: a player at x 10.5 with a box from 10.2 to 10.8 floors to 10 on both ends,
        // sparing x 9 to 11; the 0.001 margin makes an edge lying exactly on 10.0 also cover
        // column 9.
        int minX = (int) Math.floor(player.getBoundingBox().minX - 0.001);
        int maxX = (int) Math.floor(player.getBoundingBox().maxX + 0.001);
        int minZ = (int) Math.floor(player.getBoundingBox().minZ - 0.001);
        int maxZ = (int) Math.floor(player.getBoundingBox().maxZ + 0.001);
        return pos.getX() >= minX - 1 && pos.getX() <= maxX + 1
                && pos.getZ() >= minZ - 1 && pos.getZ() <= maxZ + 1;
    }

    /**
     * Casts from the eyes along the look vector against collision shapes, ignoring fluids; on a
     * hit, the sphere is drawn WALL_BACKOFF back toward the player so it stays out of the wall,
     * with yaw copied from the player and pitch fixed at 0.
     */
    private void followOwner(ServerPlayer player, double distance) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(distance));
        BlockHitResult hit = player.level().clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 at = hit.getType() == HitResult.Type.BLOCK
                ? hit.getLocation().subtract(look.scale(WALL_BACKOFF)) : end;
        snapTo(at.x, at.y, at.z, player.getYRot(), 0);
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Looks the UUID up among all online players on the server, so the owner may be in another
     * dimension; returns null when the owner is unset or offline.
     */
    private ServerPlayer findOwner(ServerLevel level) {
        if (owner.isEmpty()) return null;
        return level.getServer().getPlayerList().getPlayer(owner.get());
    }

    /**
     * Maximum output doubles the cost: 10 versus 5.
     */
    public static float cost(boolean maximumOutput) {
        return maximumOutput ? 10.0f : 5.0f;
    }

    public static final double SEARCH_RADIUS = 64.0;
    public static final float COST_CE = 5.0f;
    public static final int COOLDOWN_TICKS = 200;
}
