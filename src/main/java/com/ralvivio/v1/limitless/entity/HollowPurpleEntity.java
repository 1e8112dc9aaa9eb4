/*
 * Drives a projectile that charges in front of its owner, then flies and carves a sphere through
 * entities and blocks, or, when configured for it, stays in place as an expanding blast. Server
 * ticks choose one of three paths: nuke mode, charging (not yet released), or released flight.
 * Release state, visual scale, released-tick count, nuke mode and blast centre are kept in synched
 * entity data, so clients can read them through the public getters. The owner, output flag, chant
 * count, flight direction and the set of already-hit entities live only in server fields.
 * startCharge spawns the entity, release starts flight, and configureNuke switches it to blast
 * mode.
 */
package com.ralvivio.v1.limitless.entity;

import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.limitless.GojoChant;
import com.ralvivio.v1.limitless.LimitlessOutput;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class HollowPurpleEntity extends LimitlessMobEntity {
    /**
     * Released ticks 1 through 50 count as combining, when the orb still follows the owner and
     * tracks their aim.
     */
    public static final int COMBINE_TICKS = 50;
    /**
     * Once released ticks pass 130 the entity is discarded, so flight lasts from tick 51 to tick
     * 130, 80 ticks.
     */
    public static final int RELEASE_TIMEOUT_TICKS = 130;
    public static final double START_DISTANCE = 1.42D;
    /**
     * Blocks moved per tick along the release direction; maximum output uses the higher speed.
     */
    public static final double NORMAL_SPEED = 2.925D;
    public static final double MAXIMUM_SPEED = 4.365D;
    /**
     * Visual scale range that scaleProgress maps onto 0 to 1 for impact radius and break budget.
     */
    public static final float NORMAL_SCALE = 0.25F;
    public static final float MAXIMUM_SCALE = 1.55F;
    public static final double MINIMUM_IMPACT_RADIUS = 2.0D;
    public static final double MAXIMUM_IMPACT_RADIUS = 4.0D;
    public static final float IMPACT_DAMAGE = 60.0F;
    public static final float DAMAGE_CAP = 190.0F;
    public static final float COST_CE = 20.0F;
    public static final float COST_RCT = 20.0F;
    public static final int COOLDOWN_TICKS = 1200;
    /**
     * Per-tick block break budget, interpolated by scaleProgress, so 0.5 progress gives (int) 111.
     */
    public static final double MINIMUM_BREAKS_PER_TICK = 42.0D;
    public static final double MAXIMUM_BREAKS_PER_TICK = 180.0D;
    public static final int NUKE_BREAK_BUDGET = 9000;
    /**
     * Per-tick cap on blocks removed by one blast shell.
     */
    public static final int NUKE_WAVE_BREAK_LIMIT = 1800;
    /**
     * Blast timeline in released ticks: scale only through tick 20, damage and block waves on
     * ticks 21 to 80, discard at tick 100.
     */
    public static final int NUKE_DAMAGE_START_TICK = 20;
    public static final int NUKE_DAMAGE_END_TICK = 80;
    public static final int NUKE_DISCARD_TICK = 100;
    public static final double NUKE_RADIUS = 25.0D;
    /**
     * Damage falls from 240 at the centre to 190 at 5 blocks, then to 24 at the 25-block edge.
     */
    public static final double NUKE_SAFE_DISTANCE = 5.0D;
    public static final float NUKE_CENTER_DAMAGE = 240.0F;
    public static final float NUKE_SAFE_DISTANCE_DAMAGE = 190.0F;
    public static final float NUKE_EDGE_DAMAGE = 24.0F;
    /**
     * Vertical distance from the entity position to the visual centre at small scales; see
     * visualYOffset.
     */
    public static final double BASE_CENTRE_HEIGHT = 0.82D;
    /**
     * Values set here on the server are synced to clients.
     */
    private static final EntityDataAccessor<Boolean> RELEASED = SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> PURPLE_SCALE = SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> RELEASED_TICKS = SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> NUKE_MODE = SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Vector3fc> NUKE_CENTER = SynchedEntityData.defineId(HollowPurpleEntity.class, EntityDataSerializers.VECTOR3);

    private Optional<UUID> owner = Optional.empty();
    private boolean maximumOutput;
    private int completedChants;
    private Vec3 releaseDirection = new Vec3(0.0D, 0.0D, 1.0D);
    /**
     * UUIDs of entities already hurt, shared by flight impact and blast, so each entity takes at
     * most one hit per projectile.
     */
    private final Set<UUID> damagedEntities = new HashSet<>();

    public HollowPurpleEntity(EntityType<? extends LimitlessMobEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RELEASED, false);
        builder.define(PURPLE_SCALE, NORMAL_SCALE);
        builder.define(RELEASED_TICKS, 0);
        builder.define(NUKE_MODE, false);
        builder.define(NUKE_CENTER, new Vector3f(0.0F, 0.0F, 0.0F));
    }

    /**
     * Spawns at 1.42 blocks in front of the player's eyes with AI, gravity and physics off, and
     * the full scale set at once when maximum output is chosen.
     */
    public static HollowPurpleEntity startCharge(ServerPlayer player, boolean maximum) {
        ServerLevel level = player.level();
        HollowPurpleEntity purple = new HollowPurpleEntity(OukaEntities.HOLLOW_PURPLE, level);
        purple.owner = Optional.of(player.getUUID());
        purple.maximumOutput = maximum;
        purple.setNoAi(true);
        purple.setNoGravity(true);
        purple.noPhysics = true;
        purple.entityData.set(PURPLE_SCALE, maximum ? MAXIMUM_SCALE : NORMAL_SCALE);
        purple.followOwner(player, START_DISTANCE);
        level.addFreshEntity(purple);
        return purple;
    }

    /**
     * Resetting released ticks to 0 starts the combining window, and the look direction taken here
     * is replaced every tick until combining ends.
     */
    public void release(ServerPlayer player) {
        this.owner = Optional.of(player.getUUID());
        this.releaseDirection = player.getLookAngle().normalize();
        this.entityData.set(RELEASED, true);
        this.setReleasedTicks(0);
        this.noPhysics = true;
        this.setDeltaMovement(Vec3.ZERO);
    }

    public boolean isReleased() {
        return this.entityData.get(RELEASED);
    }

    public boolean isCombining() {
        return this.isReleased() && this.getReleasedTicks() <= COMBINE_TICKS;
    }

    /**
     * True from released tick 40 on, 10 ticks before combining ends at tick 50.
     */
    public boolean hasCollidedIntoPurple() {
        return this.isReleased() && this.getReleasedTicks() >= 40;
    }

    public float getPurpleVisualScale() {
        return this.entityData.get(PURPLE_SCALE);
    }

    private void setPurpleVisualScale(float scale) {
        this.entityData.set(PURPLE_SCALE, scale);
    }

    public boolean isMaximumOutput() {
        return this.maximumOutput;
    }

    public int getReleasedTicks() {
        return this.entityData.get(RELEASED_TICKS);
    }

    private void setReleasedTicks(int ticks) {
        this.entityData.set(RELEASED_TICKS, ticks);
    }

    public Vec3 getReleaseDirection() {
        return this.releaseDirection;
    }

    public boolean isOwner(UUID playerId) {
        return this.owner.isPresent() && this.owner.get().equals(playerId);
    }

    public Optional<UUID> getOwnerUuid() {
        return this.owner;
    }

    public UUID ownerUuid() {
        return this.owner.orElse(null);
    }

    public double redSpeed() {
        return this.maximumOutput ? MAXIMUM_SPEED : NORMAL_SPEED;
    }

    /**
     * Normal scale 0.25 gives 0 and maximum 1.55 gives 1; larger blast scales still clamp to 1.
     */
    public float scaleProgress() {
        return Mth.clamp((this.getPurpleVisualScale() - NORMAL_SCALE) / (MAXIMUM_SCALE - NORMAL_SCALE), 0.0F, 1.0F);
    }

    /**
     * Grows linearly from 2 blocks at normal scale to 4 at maximum scale.
     */
    public double impactRadius() {
        return Mth.lerp(this.scaleProgress(), MINIMUM_IMPACT_RADIUS, MAXIMUM_IMPACT_RADIUS);
    }

    /**
     * Scale 0.25 gives 0.72*0.25-0.55 < 0, so just 0.82; scale 1.55 gives 0.82+0.566 = 1.386.
     */
    public static double visualYOffset(float visualScale) {
        return BASE_CENTRE_HEIGHT + Math.max(0.0F, 0.72F * visualScale - 0.55F);
    }

    /**
     * In nuke mode the stored blast centre is used, not the entity position.
     */
    public Vec3 centre() {
        if (this.isNukeMode()) {
            return this.getNukeVisualCenter();
        }
        return new Vec3(this.getX(), this.getY() + visualYOffset(this.getPurpleVisualScale()), this.getZ());
    }

    @Override
    public void tick() {
        // Only the server runs the behaviour below; clients get just the base tick and synced
        // data.
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }

        ServerPlayer owner = this.findOwner(level);
        if (this.isNukeMode()) {
            this.setReleasedTicks(this.getReleasedTicks() + 1);
            this.updateNukeState(level, owner);
            return;
        }
        if (!this.isReleased()) {
            this.setDeltaMovement(Vec3.ZERO);
            if (owner != null) {
                // While charging, the chant count is advanced each tick and later scales impact
                // damage.
                this.completedChants = GojoChant.update(owner, this.tickCount, this.completedChants, GojoChant.PURPLE_CHANTS, 1.0D, true);
                this.followOwner(owner, START_DISTANCE);
            }
            return;
        }

        // The count is raised before the timeout check, so the entity is discarded on tick 131, or
        // at once if the owner is no longer online.
        this.setReleasedTicks(this.getReleasedTicks() + 1);
        if (this.getReleasedTicks() > RELEASE_TIMEOUT_TICKS || owner == null) {
            this.discard();
            return;
        }

        if (this.isCombining()) {
            // Aim is re-read every combining tick, so the look direction on tick 50 becomes the
            // fixed flight direction.
            this.releaseDirection = owner.getLookAngle().normalize();
            this.followOwner(owner, START_DISTANCE);
            return;
        }

        // With physics and AI off, the position is moved by hand: e.g. 2.925 blocks along the unit
        // direction each tick.
        Vec3 velocity = this.releaseDirection.scale(this.redSpeed());
        this.setDeltaMovement(velocity);
        this.setPos(this.getX() + velocity.x, this.getY() + velocity.y, this.getZ() + velocity.z);
        this.impact(level, owner);
    }

    /**
     * Collects living entities in the radius box, keeps those inside the true sphere, hurts each
     * at most once, then breaks blocks in the same sphere.
     */
    private void impact(ServerLevel level, ServerPlayer owner) {
        Vec3 centre = this.centre();
        double radius = this.impactRadius();
        AABB area = new AABB(centre, centre).inflate(radius);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area, target -> this.canDamage(owner, target));
        for (LivingEntity target : targets) {
            // Set.add returns false for an entity hit on an earlier tick, which skips it.
            if (target.distanceToSqr(centre) > radius * radius || !this.damagedEntities.add(target.getUUID())) {
                continue;
            }
            // Base 60 is scaled by the chant multiplier and LimitlessOutput, then capped at 190.
            float damage = Math.min(LimitlessOutput.outputDamage(IMPACT_DAMAGE * this.chantDamageMultiplier(), owner, level.getGameTime(), this.maximumOutput), DAMAGE_CAP);
            DamageSource source = level.damageSources().source(DamageTypes.GENERIC, this, owner);
            target.hurtServer(level, source, damage);
        }
        this.breakBlocks(level, centre, radius);
    }

    public int getCompletedChants() {
        return this.completedChants;
    }

    public float chantDamageMultiplier() {
        return LimitlessOutput.chantMultiplier(this.completedChants);
    }
    
    /**
     * The hurt-cooldown check applies only in flight; the owner is excluded both by the live
     * player and by the stored UUID, which still works when owner is null.
     */
    private boolean canDamage(ServerPlayer owner, LivingEntity target) {
        return target.isAlive()
                && (this.isNukeMode() || ((LivingEntityHurtCooldownAccessor) target).ouka$getDamageCooldownTime() <= 0)
                && target != this
                && (owner == null || !target.getUUID().equals(owner.getUUID()))
                && !this.isOwner(target.getUUID())
                && !(target instanceof LapseBlueEntity)
                && !(target instanceof ReversalRedEntity)
                && !(target instanceof HollowPurpleEntity);
    }

    /**
     * Removes blocks whose centres lie inside the sphere, scanning its bounding box and stopping
     * at the per-tick budget; remaining positions are skipped this tick.
     */
    private void breakBlocks(ServerLevel level, Vec3 centre, double radius) {
        int minX = Mth.floor(centre.x - radius);
        int minY = Mth.floor(centre.y - radius);
        int minZ = Mth.floor(centre.z - radius);
        int maxX = Mth.floor(centre.x + radius);
        int maxY = Mth.floor(centre.y + radius);
        int maxZ = Mth.floor(centre.z + radius);
        double radiusSqr = radius * radius;
        // NUKE_BREAK_BUDGET applies only when nuke mode is on; otherwise the 42-to-180 budget
        // follows scaleProgress.
        int breakLimit = this.isNukeMode() ? NUKE_BREAK_BUDGET : (int) Mth.lerp(this.scaleProgress(), MINIMUM_BREAKS_PER_TICK, MAXIMUM_BREAKS_PER_TICK);
        int broken = 0;

        for (BlockPos position : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            if (broken >= breakLimit) {
                return;
            }
            if (Vec3.atCenterOf(position).distanceToSqr(centre) > radiusSqr) {
                continue;
            }

            BlockState state = level.getBlockState(position);
            // Skips air and non-fluid blocks with negative destroy speed; fluid blocks bypass that
            // check, and a failed removal is not counted against the budget.
            if (state.isAir()
                    || (state.getFluidState().isEmpty() && state.getDestroySpeed(level, position) < 0.0F)
                    || !removeBlockSilently(level, position)) {
                continue;
            }

            broken++;
        }
    }

    /**
     * Stores the blast centre and positions the entity below it by the offset for scale 1.4, about
     * 1.278 blocks, so the entity sits under the centre.
     */
    public void configureNuke(ServerPlayer owner, Vec3 center) {
        this.owner = Optional.of(owner.getUUID());
        this.maximumOutput = true;
        this.entityData.set(NUKE_MODE, true);
        this.entityData.set(NUKE_CENTER, new Vector3f((float) center.x, (float) center.y, (float) center.z));
        this.entityData.set(RELEASED, true);
        this.setReleasedTicks(0);
        this.noPhysics = true;
        this.setPurpleVisualScale(1.4F);
        Vec3 anchor = center.subtract(0.0D, visualYOffset(1.4F), 0.0D);
        this.snapTo(anchor.x, anchor.y, anchor.z, owner.getYRot(), 0.0F);
        this.setDeltaMovement(Vec3.ZERO);
    }

    public boolean isNukeMode() {
        return this.entityData.get(NUKE_MODE);
    }

    public Vec3 getNukeVisualCenter() {
        Vector3fc value = this.entityData.get(NUKE_CENTER);
        return new Vec3(value.x(), value.y(), value.z());
    }

    /**
     * Ticks since damage started, plus the partial tick for smooth interpolation between ticks; 0
     * before tick 20.
     */
    public float getNukeAge(float partialTick) {
        return Math.max(0.0F, this.getReleasedTicks() + partialTick - NUKE_DAMAGE_START_TICK);
    }

    /**
     * Maps age over the 60-tick damage window to 0 to 1, e.g. released tick 50 gives 30/60 = 0.5.
     */
    public float getNukeDamageProgress(float partialTick) {
        float animationLength = NUKE_DAMAGE_END_TICK - NUKE_DAMAGE_START_TICK;
        return Mth.clamp(this.getNukeAge(partialTick) / animationLength, 0.0F, 1.0F);
    }

    /**
     * Runs every blast tick: updates the scale, then during the damage window hurts entities
     * inside the growing radius and breaks the new shell of blocks.
     */
    private void updateNukeState(ServerLevel level, ServerPlayer owner) {
        int age = this.getReleasedTicks();
        this.setDeltaMovement(Vec3.ZERO);
        this.setPurpleVisualScale(nukeVisualScale(age));
        Vec3 centre = this.getNukeVisualCenter();

        // Through tick 20 only the scale changes, with no damage or breaking.
        if (age <= NUKE_DAMAGE_START_TICK) {
            return;
        }

        // Radius eases from 0 to 25 blocks: at age 50 progress 0.5 gives radius 12.5, and age 49
        // gives about 11.875 as previousRadius.
        float progress = Mth.clamp((age - NUKE_DAMAGE_START_TICK) / (float) (NUKE_DAMAGE_END_TICK - NUKE_DAMAGE_START_TICK), 0.0F, 1.0F);
        double radius = NUKE_RADIUS * smoothstep(progress);
        double previousProgress = Mth.clamp((age - NUKE_DAMAGE_START_TICK - 1) / (float) (NUKE_DAMAGE_END_TICK - NUKE_DAMAGE_START_TICK), 0.0F, 1.0F);
        double previousRadius = NUKE_RADIUS * smoothstep((float) previousProgress);
        if (age <= NUKE_DAMAGE_END_TICK) {
            AABB area = new AABB(centre, centre).inflate(radius);
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area, target -> this.canDamage(owner, target));
            for (LivingEntity target : targets) {
                double distance = target.distanceToSqr(centre);
                if (distance > radius * radius || !this.damagedEntities.add(target.getUUID())) {
                    continue;
                }
                float damage = nukeDamageAtDistance(Math.sqrt(distance));
                ((LivingEntityHurtCooldownAccessor) target).ouka$setDamageCooldownTime(0);
                DamageSource source = level.damageSources().source(DamageTypes.GENERIC, this, owner);
                target.hurtServer(level, source, damage);
            }
            // Only the shell between last tick's radius (minus overlap) and this tick's radius is
            // broken, so blocks are not rescanned.
            this.breakNukeWave(level, centre, previousRadius, radius);
        }

        // Ticks 81 to 99 run only the scale animation; the entity is removed on tick 100.
        if (age >= NUKE_DISCARD_TICK) {
            this.discard();
        }
    }

    /**
     * Eases 0 to 1 with flat ends: 0 gives 0, 0.5 gives 0.5, 1 gives 1.
     */
    private static float smoothstep(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Holds 1.55 until tick 20, jumps to 7.4 with a small pulse for 20 ticks, then eases up to 9.2
     * over the next 20; e.g. animation age 30 gives 8.3 plus a wobble.
     */
    private static float nukeVisualScale(int age) {
        if (age <= NUKE_DAMAGE_START_TICK) {
            return MAXIMUM_SCALE;
        }
        int animationAge = age - NUKE_DAMAGE_START_TICK;
        float pulse = Mth.sin(animationAge * 0.32F) * 0.20F;
        if (animationAge <= 20) {
            return 7.4F + pulse;
        }
        float expansion = Mth.clamp((animationAge - 20) / 20.0F, 0.0F, 1.0F);
        return Mth.lerp(smoothstep(expansion), 7.4F, 9.2F) + Mth.sin(animationAge * 0.48F) * 0.16F;
    }

    /**
     * Two eased segments: 0 blocks gives 240, 5 gives 190, 15 gives t 0.5 and so 107, and 25 or
     * more gives 24.
     */
    public static float nukeDamageAtDistance(double distance) {
        if (distance < NUKE_SAFE_DISTANCE) {
            float t = (float) Mth.clamp(distance / NUKE_SAFE_DISTANCE, 0.0D, 1.0D);
            return Mth.lerp(smoothstep(t), NUKE_CENTER_DAMAGE, NUKE_SAFE_DISTANCE_DAMAGE);
        }
        float t = (float) Mth.clamp((distance - NUKE_SAFE_DISTANCE) / (NUKE_RADIUS - NUKE_SAFE_DISTANCE), 0.0D, 1.0D);
        return Mth.lerp(smoothstep(t), NUKE_SAFE_DISTANCE_DAMAGE, NUKE_EDGE_DAMAGE);
    }

    /**
     * Removes blocks whose centres fall in the shell, up to 1800 per tick; positions left once the
     * cap is hit are only revisited if they fall in the next tick's shell.
     */
    private void breakNukeWave(ServerLevel level, Vec3 centre, double previousRadius, double radius) {
        // Skips the near-zero radii of the first eased ticks.
        if (radius <= 0.05D) {
            return;
        }
        int minX = Mth.floor(centre.x - radius);
        int minY = Mth.floor(centre.y - radius);
        int minZ = Mth.floor(centre.z - radius);
        int maxX = Mth.floor(centre.x + radius);
        int maxY = Mth.floor(centre.y + radius);
        int maxZ = Mth.floor(centre.z + radius);
        double radiusSqr = radius * radius;
        // Inner bound is pulled 1.35 blocks inward to overlap the last shell, e.g. previous 11.875
        // gives an inner radius of 10.525.
        double innerRadius = Math.max(0.0D, previousRadius - 1.35D);
        double innerSqr = innerRadius * innerRadius;
        int broken = 0;

        for (BlockPos position : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            if (broken >= NUKE_WAVE_BREAK_LIMIT) {
                return;
            }
            double distance = Vec3.atCenterOf(position).distanceToSqr(centre);
            if (distance > radiusSqr || distance < innerSqr) {
                continue;
            }

            BlockState state = level.getBlockState(position);
            if (state.isAir()
                    || (state.getFluidState().isEmpty() && state.getDestroySpeed(level, position) < 0.0F)
                    || !removeBlockSilently(level, position)) {
                continue;
            }
            broken++;
        }
    }

    /**
     * Drops the contents of container block entities and removes the block entity before setting
     * air with UPDATE_ALL; the block itself drops nothing.
     */
    private static boolean removeBlockSilently(ServerLevel level, BlockPos position) {
        BlockState state = level.getBlockState(position);
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = level.getBlockEntity(position);
            if (blockEntity instanceof Container container) {
                Containers.dropContents(level, position, container);
            }
            level.removeBlockEntity(position);
        }
        return level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    private void followOwner(ServerPlayer player, double distance) {
        // Aim point 1.42 blocks ahead of the eyes; lowering by 0.82 puts the visual centre on it
        // while the offset is 0.82, as at normal scale.
        Vec3 target = player.getEyePosition().add(player.getLookAngle().normalize().scale(distance));
        this.snapTo(target.x, target.y - BASE_CENTRE_HEIGHT, target.z, player.getYRot(), 0.0F);
        this.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Null when no owner is stored or that player is not online on this server.
     */
    private ServerPlayer findOwner(ServerLevel level) {
        if (this.owner.isEmpty()) {
            return null;
        }
        return level.getServer().getPlayerList().getPlayer(this.owner.get());
    }
}
