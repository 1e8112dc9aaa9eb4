/*
 * Runs a server-side technique projectile that a player charges, fires and, in one mode, uses to
 * fetch a target. startCharge spawns it in front of the owner's eyes, where each tick keeps it and
 * counts chants until release sets a direction. After release, tick moves it by its speed every
 * tick and calls impact. impact damages each living entity once, pushes it and carves blocks, or
 * at maximum output may merge with a nearby maximum blue into a purple. Returning mode flies out
 * flat, curves back to the owner, drags the nearest catchable entity along and ends in a punch.
 * The struck set, caughtUuid and releaseDirection carry state between ticks.
 */
package com.ralvivio.v1.limitless.entity;

import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.limitless.BlackFlash;
import com.ralvivio.v1.limitless.GojoChant;
import com.ralvivio.v1.limitless.Infinity;
import com.ralvivio.v1.limitless.LimitlessOutput;
import com.ralvivio.v1.limitless.LimitlessVelocity;
import com.ralvivio.v1.mixin.LivingEntityHurtCooldownAccessor;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ReversalRedEntity extends LimitlessMobEntity {
    /**
     * Only non-returning reds expire on this count; a returning red ends when it reaches its owner
     * or the owner cannot be found.
     */
    public static final int RELEASE_TIMEOUT_TICKS = 70;
    /**
     * In returning mode, ticks 1 to 10 fly flat along the owner's look, with no catching and
     * normal impact damage.
     */
    public static final int RETURN_OUTBOUND_TICKS = 10;
    /**
     * After the outbound phase the homing blend climbs from 0 to 1 over these ticks, so from tick
     * 26 the red heads straight home.
     */
    public static final int RETURN_BLEND_TICKS = 16;
    public static final double RETURN_HOME_DROP = 0.28D;
    public static final double CATCH_EXTRA_RADIUS = 0.65D;
    /**
     * The return finishes within speed plus this of the owner's eyes: 3.25 + 1.6 = 4.85 blocks at
     * normal speed.
     */
    public static final double HOME_REACH_EXTRA = 1.6D;
    public static final double MINIMUM_HIT_DISTANCE = 0.65D;
    public static final double START_DISTANCE = 1.42D;
    public static final double NORMAL_SPEED = 3.25D;
    public static final double MAXIMUM_SPEED = 4.85D;
    public static final float NORMAL_SCALE = 0.25F;
    public static final float MAXIMUM_SCALE = 1.55F;
    public static final float MINIMUM_DAMAGE = 30.0F;
    public static final double MINIMUM_IMPACT_RADIUS = 2.0D;
    public static final double MAXIMUM_IMPACT_RADIUS = 4.0D;
    public static final float COST_CE = 10.0F;
    public static final float COST_RCT = 10.0F;
    /**
     * 500 ticks, which is 25 seconds at the standard 20 ticks per second.
     */
    public static final int COOLDOWN_TICKS = 10 * 50;
    public static final int IGNORE_INFINITY_TICKS = 12;
    /**
     * Per-tick block removal budget, interpolated by scale progress: 18 blocks at normal scale,
     * 110 at maximum.
     */
    public static final double MINIMUM_BREAKS_PER_TICK = 18.0D;
    public static final double MAXIMUM_BREAKS_PER_TICK = 110.0D;
    public static final double CENTRE_HEIGHT = 0.82D;

    /**
     * Synced values reach clients; RED_SCALE also drives scaleProgress, and so the impact radius
     * and block budget.
     */
    private static final EntityDataAccessor<Boolean> RELEASED = SynchedEntityData.defineId(ReversalRedEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> RED_SCALE = SynchedEntityData.defineId(ReversalRedEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> RETURNING_MODE = SynchedEntityData.defineId(ReversalRedEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<java.util.Optional<EntityReference<net.minecraft.world.entity.LivingEntity>>> OWNER =
            SynchedEntityData.defineId(ReversalRedEntity.class, EntityDataSerializers.OPTIONAL_LIVING_ENTITY_REFERENCE);

    private java.util.Optional<java.util.UUID> owner() {
        return this.entityData.get(OWNER).map(EntityReference::getUUID);
    }

    private void setOwner(java.util.UUID owner) {
        this.entityData.set(OWNER, java.util.Optional.of(EntityReference.of(owner)));
    }

    public java.util.UUID ownerUuid() {
        return this.owner().orElse(null);
    }

    /**
     * Held only in this field, not in the synced data, so only the instance configured by
     * startCharge has it set.
     */
    private boolean maximumOutput;
    /**
     * UUID of the entity a returning red is carrying; cleared when that entity dies, disappears or
     * has Infinity active.
     */
    private java.util.Optional<UUID> caughtUuid = Optional.empty();
    private int releasedTicks;
    private int completedChants;
    /**
     * Rewritten every tick in returning mode, so it also serves as the previous tick's heading.
     */
    private Vec3 releaseDirection = new Vec3(0.0D, 0.0D, 1.0D);
    /**
     * UUIDs already damaged by this red, so each entity is hurt once but still pushed on every
     * tick it stays in range.
     */
    private final Set<UUID> struck = new HashSet<>();

    public ReversalRedEntity(EntityType<? extends LimitlessMobEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RELEASED, false);
        builder.define(RED_SCALE, NORMAL_SCALE);
        builder.define(RETURNING_MODE, false);
        builder.define(OWNER, java.util.Optional.empty());
    }

    /**
     * The entity is spawned already placed at START_DISTANCE along the owner's look, with its
     * scale fixed by the output level.
     */
    public static ReversalRedEntity startCharge(ServerPlayer player, boolean maximum, boolean returning) {
        ReversalRedEntity entity = new ReversalRedEntity(OukaEntities.REVERSAL_RED, player.level());
        entity.setOwner(player.getUUID());
        entity.maximumOutput = maximum;
        entity.setNoAi(true);
        entity.setNoGravity(true);
        entity.setGlowingTag(false);
        entity.noPhysics = true;
        entity.entityData.set(RED_SCALE, maximum ? MAXIMUM_SCALE : NORMAL_SCALE);
        // Returning mode is turned off whenever maximum output is chosen.
        entity.entityData.set(RETURNING_MODE, returning && !maximum);
        entity.followOwner(player, START_DISTANCE);
        player.level().addFreshEntity(entity);
        return entity;
    }

    public void release(ServerPlayer player) {
        this.setOwner(player.getUUID());
        // A returning red starts level with the ground; otherwise it keeps the full 3D look, pitch
        // included.
        this.releaseDirection = this.isReturningMode()
                ? horizontalLook(player, player.getLookAngle())
                : player.getLookAngle().normalize();
        this.entityData.set(RELEASED, true);
        this.releasedTicks = 0;
        this.noPhysics = true;
        // This velocity only seeds motion; tick recomputes and applies it every tick after
        // release.
        this.setDeltaMovement(this.releaseDirection.scale(this.redSpeed()));
    }

    public boolean isReleased() { return this.entityData.get(RELEASED); }
    public boolean isReturningMode() { return this.entityData.get(RETURNING_MODE); }
    public boolean hasCaughtTarget() { return this.caughtUuid.isPresent(); }
    public float getRedScale() { return this.entityData.get(RED_SCALE); }
    public boolean isMaximumOutput() { return this.maximumOutput; }
    public int getReleasedTicks() { return this.releasedTicks; }
    public Vec3 getReleaseDirection() { return this.releaseDirection; }
    public boolean isOwner(java.util.UUID uuid) { return this.owner().isPresent() && this.owner().get().equals(uuid); }
    public java.util.Optional<java.util.UUID> getOwnerUuid() { return this.owner(); }
    public double redSpeed() { return this.maximumOutput ? MAXIMUM_SPEED : NORMAL_SPEED; }

    /**
     * Maps the synced scale to 0..1: NORMAL_SCALE 0.25 gives 0 and MAXIMUM_SCALE 1.55 gives 1.
     */
    public float scaleProgress() {
        return Mth.clamp((this.entityData.get(RED_SCALE) - NORMAL_SCALE) / (MAXIMUM_SCALE - NORMAL_SCALE), 0.0F, 1.0F);
    }

    /**
     * Radius 2 blocks at progress 0, 4 at progress 1.
     */
    public double impactRadius() { return Mth.lerp(this.scaleProgress(), MINIMUM_IMPACT_RADIUS, MAXIMUM_IMPACT_RADIUS); }
    /**
     * Damage is fixed here; impact scales it by the chant multiplier and
     * LimitlessOutput.outputDamage.
     */
    public float impactDamage() { return MINIMUM_DAMAGE; }
    public int getCompletedChants() { return this.completedChants; }
    public float chantDamageMultiplier() { return LimitlessOutput.chantMultiplier(this.completedChants); }

    @Override
    public void tick() {
        super.tick();
        // All movement and effects run only on the server; clients just see synced data and
        // position.
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        ServerPlayer owner = this.findOwner(serverLevel);

        // While charging the red stays pinned in front of the owner and chants accumulate only
        // while the owner is found.
        if (!this.isReleased()) {
            this.setDeltaMovement(Vec3.ZERO);
            if (owner != null) {
                this.completedChants = GojoChant.update(owner, this.tickCount, this.completedChants, GojoChant.RED_CHANTS, -1.0, false);
                this.followOwner(owner, START_DISTANCE);
            }
            return;
        }

        this.releasedTicks++;
        // Also ends the red when the owner is not in the server's player list.
        if ((!this.isReturningMode() && this.releasedTicks > RELEASE_TIMEOUT_TICKS) || owner == null) {
            this.discard();
            return;
        }

        Vec3 direction = this.isReturningMode()
                ? this.returningDirection(owner)
                : this.releaseDirection;
        Vec3 velocity = direction.scale(this.redSpeed());
        this.setDeltaMovement(velocity);
        // Position is advanced by hand each tick by the full velocity, so a normal red covers 3.25
        // blocks per tick.
        this.setPos(this.getX() + velocity.x, this.getY() + velocity.y, this.getZ() + velocity.z);
        this.impact(serverLevel, owner, direction);
    }

    /**
     * Outbound ticks follow the owner's current flat look, so the owner can steer. After that the
     * heading blends from the last heading to the home point. For example, tick 14 gives raw blend
     * 4/16 = 0.25, eased to 0.25 * 0.25 * 2.5 = 0.156.
     */
    private Vec3 returningDirection(ServerPlayer owner) {
        int ticks = this.releasedTicks;
        Vec3 synced = this.syncedDirection(owner);
        if (ticks <= RETURN_OUTBOUND_TICKS) {
            Vec3 direction = horizontalLook(owner, synced);
            this.releaseDirection = direction;
            return direction;
        }
        Vec3 home = owner.getEyePosition().add(0.0D, -RETURN_HOME_DROP, 0.0D);
        Vec3 toHome = home.subtract(this.centre()).normalize();
        // Normalising a zero vector yields zero, so when the red sits on the home point it turns
        // back along its reverse heading.
        if (toHome.lengthSqr() < 0.0001D) toHome = synced.reverse();
        float blend = Mth.clamp((ticks - RETURN_OUTBOUND_TICKS) / (float) RETURN_BLEND_TICKS, 0.0F, 1.0F);
        // Smoothstep easing so the turn back towards the owner starts and ends gently
        blend = blend * blend * (3.0F - 2.0F * blend);
        Vec3 direction = synced.lerp(toHome, blend).normalize();
        // If the old heading and home direction are opposite and cancel out, the red heads
        // straight home.
        if (direction.lengthSqr() < 0.0001D) direction = toHome;
        this.releaseDirection = direction;
        return direction;
    }

    /**
     * Falls back to the owner's flat look when the stored heading has collapsed to near zero.
     */
    private Vec3 syncedDirection(ServerPlayer owner) {
        if (this.releaseDirection.lengthSqr() < 0.0001D) {
            return horizontalLook(owner, new Vec3(0.0D, 0.0D, 1.0D));
        }
        return this.releaseDirection.normalize();
    }

    /**
     * When looking straight up or down the flat look is zero, so the fallback's flat part is
     * tried, then +Z.
     */
    private static Vec3 horizontalLook(ServerPlayer owner, Vec3 fallback) {
        Vec3 look = owner.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0D, look.z);
        if (flat.lengthSqr() > 0.0001D) return flat.normalize();
        Vec3 flatFallback = new Vec3(fallback.x, 0.0D, fallback.z);
        if (flatFallback.lengthSqr() > 0.0001D) return flatFallback.normalize();
        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    /**
     * A successful purple merge returns at once because both entities have been discarded.
     */
    private void impact(ServerLevel level, ServerPlayer owner, Vec3 direction) {
        double radius = this.impactRadius();
        Vec3 centre = this.centre();
        if (this.isMaximumOutput() && !this.isReturningMode() && this.tryCreateMaximumPurpleNuke(level, owner, centre, radius)) return;

        // Past the outbound phase a returning red deals no damage or push; it catches, carries,
        // carves blocks and checks for home.
        if (this.isReturningMode() && this.releasedTicks > RETURN_OUTBOUND_TICKS) {
            this.captureReturningTarget(level, owner, centre, radius);
            this.moveCaughtTarget(level, owner, centre);
            this.breakBlocks(level, centre, radius);
            if (centre.distanceTo(owner.getEyePosition()) <= this.redSpeed() + HOME_REACH_EXTRA) this.finishReturningRed(level, owner);
            return;
        }

        AABB area = new AABB(centre, centre).inflate(radius);
        float scale = this.scaleProgress();
        // Push strength: 5.0 * (2/2) = 5 at normal scale and 3.105 * (4/2) = 6.21 at maximum.
        double push = Mth.lerp(scale, 5.0D, 3.105D) * (radius / MINIMUM_IMPACT_RADIUS);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area, entity ->
                entity != this && !this.isOwner(entity.getUUID()) && entity.isAlive());
        for (LivingEntity target : targets) {
            // The box query returns the cube around the centre; this keeps only entities inside
            // the sphere.
            if (target.distanceToSqr(centre) > radius * radius) continue;
            if (this.struck.add(target.getUUID())) {
                ((LivingEntityHurtCooldownAccessor) target).ouka$setDamageCooldownTime(0);
                DamageSource damageSource = level.damageSources().source(DamageTypes.MAGIC, this, owner);
                target.hurtServer(level, damageSource, LimitlessOutput.outputDamage(this.impactDamage() * this.chantDamageMultiplier(), owner, level.getGameTime(), this.maximumOutput));
            }
            // Targets are pushed along the red's flat heading, else away from the centre, else
            // towards +Z.
            Vec3 hit = new Vec3(direction.x, 0.0D, direction.z);
            if (hit.lengthSqr() < 0.0001D) hit = target.position().subtract(centre).multiply(1.0D, 0.0D, 1.0D);
            if (hit.lengthSqr() < 0.0001D) hit = new Vec3(0.0D, 0.0D, 1.0D);
            hit = hit.normalize();
            // Vertical lift grows with push, for example 0.24 + 5 * 0.05 = 0.49 at push 5.
            LimitlessVelocity.push(target, new Vec3(hit.x * push, 0.24D + push * 0.05D, hit.z * push));
        }
        this.breakBlocks(level, centre, radius);
    }

    /**
     * Searches 4.5 blocks past the radius, then checks each maximum blue against its own reach;
     * the first match wins.
     */
    private boolean tryCreateMaximumPurpleNuke(ServerLevel level, ServerPlayer owner, Vec3 centre, double radius) {
        AABB area = new AABB(centre, centre).inflate(radius + 4.5D);
        List<LapseBlueEntity> blues = level.getEntitiesOfClass(LapseBlueEntity.class, area, blue -> blue.isAlive() && blue.isMaximumOutput());
        for (LapseBlueEntity blue : blues) {
            double blueScale = blue.getBlueScale();
            Vec3 nukeCentre = blue.position().add(0.0D, CENTRE_HEIGHT + Math.max(0.0D, blueScale * 0.72D - 0.55D), 0.0D);
            // A blue of scale 1 reaches max(2, 2.25) = 2.25 past the red radius, so 6.25 blocks at
            // maximum red radius.
            double distance = radius + Math.max(2.0D, blueScale * 2.25D);
            if (nukeCentre.distanceToSqr(centre) > distance * distance) continue;
            HollowPurpleEntity nuke = new HollowPurpleEntity(OukaEntities.HOLLOW_PURPLE, level);
            nuke.configureNuke(owner, nukeCentre);
            level.addFreshEntity(nuke);
            blue.discard();
            this.discard();
            return true;
        }
        return false;
    }

    /**
     * Catches at most one entity: the closest catchable within radius plus 0.65, with a later
     * equal distance replacing an earlier one.
     */
    private void captureReturningTarget(ServerLevel level, ServerPlayer owner, Vec3 centre, double radius) {
        if (this.caughtTarget(level).isPresent()) return;
        double catchRadius = radius + CATCH_EXTRA_RADIUS;
        AABB area = new AABB(centre, centre).inflate(catchRadius);
        LivingEntity best = null;
        double bestDistance = catchRadius * catchRadius;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, entity -> this.canCatch(owner, entity))) {
            double distance = target.distanceToSqr(centre);
            if (distance <= bestDistance) { best = target; bestDistance = distance; }
        }
        if (best != null) this.caughtUuid = Optional.of(best.getUUID());
    }

    /**
     * Resolves the stored UUID each call and forgets it once the entity is missing or dead.
     */
    private java.util.Optional<LivingEntity> caughtTarget(ServerLevel level) {
        java.util.Optional<java.util.UUID> uuid = this.caughtUuid;
        if (uuid.isEmpty()) return java.util.Optional.empty();
        Entity entity = level.getEntity(uuid.get());
        if (entity instanceof LivingEntity living && living.isAlive()) return java.util.Optional.of(living);
        this.caughtUuid = java.util.Optional.empty();
        return java.util.Optional.empty();
    }

    private void moveCaughtTarget(ServerLevel level, ServerPlayer owner, Vec3 centre) {
        java.util.Optional<LivingEntity> found = this.caughtTarget(level);
        if (found.isEmpty()) return;
        LivingEntity target = found.get();
        // A target whose Infinity turns on mid-flight is released rather than carried.
        if (Infinity.isActive(target)) {
            this.caughtUuid = java.util.Optional.empty();
            return;
        }
        // The target is lowered by 45% of its height so its body sits around the red's centre.
        double y = centre.y - target.getBbHeight() * 0.45D;
        target.teleportTo(centre.x, y, centre.z);
        Vec3 toOwner = owner.position().subtract(target.position()).multiply(1.0D, 0.0D, 1.0D);
        // Velocity aims horizontally at the owner at the red's speed, or zero if the target is on
        // top of the owner.
        LimitlessVelocity.setDeltaMovement(target, toOwner.lengthSqr() > 0.0001D ? toOwner.normalize().scale(this.redSpeed()) : Vec3.ZERO);
    }

    /**
     * Places the target just in front of the owner on the owner's feet level and lands a punch
     * using the owner's attack damage, at least 1.
     */
    private void finishReturningRed(ServerLevel level, ServerPlayer owner) {
        java.util.Optional<LivingEntity> found = this.caughtTarget(level);
        if (found.isPresent()) {
            LivingEntity target = found.get();
            Vec3 look = horizontalLook(owner, owner.getLookAngle());
            // Width 0.6 for both gives 0.6 + 0.3 + 0.75 - 1.5 = 0.15, raised to the 0.65 floor.
            double targetOffset = Math.max(MINIMUM_HIT_DISTANCE, owner.getBbWidth() + target.getBbWidth() * 0.5D + 0.75D - 1.5D);
            Vec3 hitPoint = owner.position().add(look.scale(targetOffset));
            target.teleportTo(hitPoint.x, owner.getY(), hitPoint.z);
            LimitlessVelocity.setDeltaMovement(target, Vec3.ZERO);
            float punchDamage = (float) Math.max(1.0D, owner.getAttributeValue(Attributes.ATTACK_DAMAGE));
            // Called before the swing and technique impact so the IGNORE_INFINITY_TICKS window
            // covers the punch.
            Infinity.ignoreFor(target, IGNORE_INFINITY_TICKS);
            owner.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
            BlackFlash.performTechniqueImpact(level, owner, target, punchDamage);
        }
        // The red is removed whether or not it carried a target.
        this.discard();
    }

    /**
     * Excludes the owner, entities with Infinity active and the other technique entity types.
     */
    private boolean canCatch(ServerPlayer owner, LivingEntity entity) {
        return entity.isAlive() && entity != this && entity != owner && !this.isOwner(entity.getUUID())
                && !Infinity.isActive(entity) && !((Object) entity instanceof LapseBlueEntity) && !((Object) entity instanceof ReversalRedEntity)
                && !((Object) entity instanceof HollowPurpleEntity) && !((Object) entity instanceof DomainExpansionEntity);
    }

    /**
     * Scans the bounding cube, keeps block centres inside the sphere and stops once the budget is
     * spent, so scan order decides which blocks go first. Radius 2 covers 5 × 5 × 5 = 125
     * positions against a budget of 18.
     */
    private void breakBlocks(ServerLevel level, Vec3 centre, double radius) {
        int minX = Mth.floor(centre.x - radius); int minY = Mth.floor(centre.y - radius); int minZ = Mth.floor(centre.z - radius);
        int maxX = Mth.floor(centre.x + radius); int maxY = Mth.floor(centre.y + radius); int maxZ = Mth.floor(centre.z + radius);
        double radiusSq = radius * radius; int broken = 0;
        int limit = (int) Mth.lerp(this.scaleProgress(), MINIMUM_BREAKS_PER_TICK, MAXIMUM_BREAKS_PER_TICK);
        for (BlockPos position : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            if (broken >= limit) return;
            if (Vec3.atCenterOf(position).distanceToSqr(centre) > radiusSq) continue;
            BlockState state = level.getBlockState(position);
            if (state.isAir() || state.liquid()) continue;
            // Negative destroy speed marks unbreakable blocks such as bedrock
            if (state.getDestroySpeed(level, position) < 0.0F) continue;
            if (removeBlockSilently(level, position)) broken++;
        }
    }

    /**
     * Container contents are dropped and the block entity removed before the block is set to air;
     * setting air drops no block item.
     */
    private static boolean removeBlockSilently(ServerLevel level, BlockPos position) {
        if (level.getBlockState(position).hasBlockEntity()) {
            BlockEntity blockEntity = level.getBlockEntity(position);
            if (blockEntity instanceof Container container) Containers.dropContents(level, position, container);
            level.removeBlockEntity(position);
        }
        // UPDATE_ALL updates neighbours and sends the change to clients.
        return level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * The red's effective centre sits CENTRE_HEIGHT above its feet position and is used for all
     * hit and catch tests.
     */
    public Vec3 centre() { return new Vec3(this.getX(), this.getY() + CENTRE_HEIGHT, this.getZ()); }

    /**
     * Snaps to a point along the owner's full look, copying yaw with zero pitch and clearing
     * motion.
     */
    private void followOwner(ServerPlayer owner, double distance) {
        Vec3 eye = owner.getEyePosition(); Vec3 look = owner.getLookAngle().normalize(); Vec3 target = eye.add(look.scale(distance));
        this.snapTo(target.x, target.y, target.z, owner.getYRot(), 0.0F); this.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Looks the owner up across the whole server by UUID; null when no owner is stored or the
     * player is offline.
     */
    private ServerPlayer findOwner(ServerLevel level) {
        java.util.Optional<java.util.UUID> owner = this.owner();
        if (owner.isEmpty()) return null;
        return level.getServer().getPlayerList().getPlayer(owner.get());
    }
}
