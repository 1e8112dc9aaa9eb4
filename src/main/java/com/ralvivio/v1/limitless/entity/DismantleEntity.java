/*
 * A slash projectile with two phases. While charging, it stays START_DISTANCE ahead of the owner's
 * eye and counts completed chants through GojoChant.update. launch fixes its direction, roll and
 * damage scale, and from then on each server tick moves it travelSpeed() blocks and sweeps the
 * segment it crossed. The sweep damages living entities and removes blocks whose centres fall
 * inside a thin slab, built by slashPlane and tested by insideSlash, and the damaged set hits each
 * target at most once. The entity discards itself when its owner is missing or dead, or after
 * LIFETIME_TICKS released ticks.
 */
package com.ralvivio.v1.limitless.entity;

import com.ralvivio.v1.limitless.GojoChant;
import com.ralvivio.v1.limitless.LimitlessOutput;
import com.ralvivio.v1.mixin.LivingEntityHurtCooldownAccessor;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DismantleEntity extends LimitlessMobEntity {
    public static final float BASE_DAMAGE = 18.0F;
    /**
     * Blocks moved per released tick with no chants. Each completed chant adds 10%, so 2 chants
     * give 3.657 × 1.2 = 4.3884.
     */
    public static final double SPEED = 3.657;
    public static final double SPEED_PER_CHANT = 0.1;
    /**
     * releasedTicks is incremented before the check, so the slash moves on ticks 1 to 42 and is
     * discarded on the 43rd. At base speed that covers about 42 × 3.657 ≈ 153.6 blocks.
     */
    public static final int LIFETIME_TICKS = 42;
    public static final double START_DISTANCE = 1.15;

    /**
     * Half extent of the slash along plane.right(); blocks use it as is, and damage widens it per
     * target.
     */
    public static final double HALF_WIDTH = 3.45;

    /**
     * Half thickness of the slash along plane.up(), before the edge taper in insideSlash.
     */
    public static final double HALF_HEIGHT = 0.36;

    public static final int BLOCK_BREAK_LIMIT_PER_TICK = 52;

    /**
     * Margins of the broad-phase boxes around the swept segment. They exceed HALF_WIDTH so the
     * rotated slab fits inside before insideSlash does the exact test.
     */
    private static final double DAMAGE_INFLATE = 4.2;
    private static final double CUT_INFLATE = 4.25;
    /**
     * Squared distance: players within 10 blocks of a removed block receive its particle.
     */
    private static final double NEARBY_PLAYER_SQR = 100.0;

    /**
     * Keeps insideSlash from dividing by a zero half width; EDGE_SCALE and EDGE_LOW below set how
     * the slab thins towards its edges.
     */
    private static final double EDGE_FLOOR = 0.01;

    private static final double EDGE_SCALE = 0.55;

    private static final double EDGE_LOW = 0.42;

    /**
     * Null until configureCharging or launch sets it; a server tick with no owner discards the
     * entity.
     */
    private UUID owner;
    private boolean released;
    private int releasedTicks;
    private int completedChants;
    private float damageScale = 1.0F;
    private float slashRoll;
    /**
     * launch resets this to false, so fillPatternHitbox only has effect when called after launch.
     */
    private boolean filledPatternHitbox;
    /**
     * Unit travel direction, +Z until launch sets it.
     */
    private Vec3 travel = new Vec3(0.0, 0.0, 1.0);

    /**
     * right is the slash's width axis and up its thickness axis, both perpendicular to travel.
     */
    public record SlashPlane(Vec3 right, Vec3 up) {}

    /**
     * Used in place of HALF_HEIGHT for damage when the pattern hitbox is filled; block cutting
     * still uses HALF_HEIGHT.
     */
    public static final double PATTERN_HALF_THICKNESS = 3.55;
    /**
     * UUIDs already hit by this slash. The set is never cleared, so each target takes damage at
     * most once over the entity's life.
     */
    private final Set<UUID> damaged = new HashSet<>();

    public DismantleEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // With no gravity, only placeAtOrigin moves the entity in either phase.
        setNoGravity(true);
    }

    public void configureCharging(ServerPlayer player) {
        owner = player.getUUID();
        released = false;
        releasedTicks = 0;
        damageScale = 1.0F;
        // Random roll in [0, 360) degrees, chosen while charging and kept by release.
        slashRoll = player.getRandom().nextFloat() * 360.0F;
        moveToOwner(player);
    }

    public void release(ServerPlayer player, float scale) {
        Vec3 look = player.getLookAngle().normalize();
        // Falls back to +Z when the look vector is degenerate.
        if (look.lengthSqr() < 0.0001) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        launch(player, player.getEyePosition().add(look.scale(START_DISTANCE)), look, slashRoll, scale);
    }

    public void launch(ServerPlayer player, Vec3 origin, Vec3 direction, float roll, float scale) {
        launch(player, origin, direction, roll, scale, true);
    }

    public void launch(ServerPlayer player, Vec3 origin, Vec3 direction, float roll, float scale, boolean playSound) {
        owner = player.getUUID();
        Vec3 dir = direction.normalize();
        travel = dir.lengthSqr() < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : dir;
        // Example: a scale of 6 is clamped to 4, giving 72 base damage before the chant
        // multiplier.
        damageScale = Mth.clamp(scale, 0.1F, 4.0F);
        slashRoll = roll;
        released = true;
        releasedTicks = 0;
        filledPatternHitbox = false;
        // Turns travel into yaw and pitch in degrees. Example: travel (0, 0, 1) gives yaw 0 and
        // pitch 0, and travel (0, -1, 0) gives pitch 90, straight down.
        setYRot((float) (Mth.atan2(-travel.x, travel.z) * 57.295776F));
        setXRot((float) (Math.asin(-travel.y) * 57.295776F));
        placeAtOrigin(origin);
        if (playSound && player.level() instanceof ServerLevel level) {
            // A null player makes the sound go to every nearby player, the owner included; the
            // sound pitch falls between 0.62 and 0.72.
            level.playSound(
                null,
                blockPosition(),
                SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS,
                1.15F,
                0.62F + player.getRandom().nextFloat() * 0.1F
            );
        }
    }

    public void fillPatternHitbox() {
        filledPatternHitbox = true;
    }

    public boolean isFilledPatternHitbox() {
        return filledPatternHitbox;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isOwner(UUID uuid) {
        return uuid.equals(owner);
    }

    public UUID getOwnerUuid() {
        return owner;
    }

    public int getReleasedTicks() {
        return releasedTicks;
    }

    public float getDamageScale() {
        return damageScale;
    }

    public float getSlashRoll() {
        return slashRoll;
    }

    public Vec3 getTravelDirection() {
        return travel;
    }

    private void moveToOwner(ServerPlayer player) {
        Vec3 look = player.getLookAngle().normalize();
        placeAtOrigin(player.getEyePosition().add(look.scale(START_DISTANCE)));
    }

    private void placeAtOrigin(Vec3 origin) {
        // origin is the intended centre, but the entity position is its bottom, so half the
        // bounding height is subtracted; tickServer adds it back to get the centre.
        setPos(origin.x, origin.y - getBbHeight() * 0.5, origin.z);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (level() instanceof ServerLevel server) {
            tickServer(server);
        }
    }

    public int getCompletedChants() {
        return completedChants;
    }

    public double travelSpeed() {
        return SPEED * (1.0 + completedChants * SPEED_PER_CHANT);
    }

    private void tickServer(ServerLevel level) {
        if (owner == null) {
            discard();
            return;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
        if (player == null || !player.isAlive()) {
            discard();
            return;
        }
        if (!released) {
            // While charging, the chant count updates every tick and the entity follows the owner;
            // releasedTicks does not advance.
            completedChants = GojoChant.update(player, tickCount, completedChants, GojoChant.DISMANTLE_CHANTS, -1.0, true);
            moveToOwner(player);
            return;
        }
        releasedTicks++;
        if (releasedTicks > LIFETIME_TICKS) {
            discard();
            return;
        }
        // from is the current centre and to is one step along travel. Damage and cutting test the
        // whole segment, so a fast slash does not skip what lies between its positions.
        Vec3 from = position().add(0.0, getBbHeight() * 0.5, 0.0);
        Vec3 to = from.add(travel.scale(travelSpeed()));
        placeAtOrigin(to);
        damageAlongSlash(level, player, from, to);
        cutBlocks(level, from, to);
    }

    private void damageAlongSlash(ServerLevel level, ServerPlayer player, Vec3 from, Vec3 to) {
        // base = 18 × damageScale × the chant multiplier. Players then go through
        // LimitlessOutput.outputDamage, and other targets take base directly.
        AABB box = new AABB(from, to).inflate(DAMAGE_INFLATE);
        SlashPlane plane = slashPlane();
        float base = BASE_DAMAGE * damageScale * LimitlessOutput.chantMultiplier(completedChants);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box, t -> canDamage(player, t))) {
            Vec3 centre = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
            // Bounds grow with the target: half its width sideways and 35% of its height in
            // thickness. Example: a target 0.6 wide and 1.8 tall gets halfW 3.75 and halfH 0.36 +
            // 0.63 = 0.99.
            double halfW = HALF_WIDTH + target.getBbWidth() * 0.5;
            double halfH = (filledPatternHitbox ? PATTERN_HALF_THICKNESS : HALF_HEIGHT) + target.getBbHeight() * 0.35;
            // insideSlash is tested first, so an entity outside the slab is not added to damaged
            // and can still be hit on a later tick.
            if (insideSlash(centre, from, to, travel, plane, halfW, halfH) && damaged.add(target.getUUID())) {
                float damage = target instanceof ServerPlayer hit
                    ? LimitlessOutput.outputDamage(base, hit, level.getGameTime(), false) : base;
                ((LivingEntityHurtCooldownAccessor) target).ouka$setDamageCooldownTime(0);
                // The damage is of the MAGIC type, with this entity as the direct source and the
                // owner as the cause.
                target.hurtServer(level, level.damageSources().source(DamageTypes.MAGIC, this, player), damage);
            }
        }
    }

    private boolean canDamage(ServerPlayer player, LivingEntity target) {
        // Excludes the owner, this entity, other slashes and the listed ability entity types.
        return target.isAlive()
            && target != player
            && target != this
            && !(target instanceof DismantleEntity)
            && !(target instanceof LapseBlueEntity)
            && !(target instanceof ReversalRedEntity)
            && !(target instanceof HollowPurpleEntity)
            && !(target instanceof DomainExpansionEntity);
    }

    private void cutBlocks(ServerLevel level, Vec3 from, Vec3 to) {
        AABB box = new AABB(from, to).inflate(CUT_INFLATE);
        SlashPlane plane = slashPlane();
        int removed = 0;
        // The cap counts only blocks actually removed, not cells checked. Once 52 blocks are gone,
        // betweenClosed's iteration order decides which blocks were cut.
        for (BlockPos pos : BlockPos.betweenClosed(
            Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
            Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ)
        )) {
            if (removed >= BLOCK_BREAK_LIMIT_PER_TICK) {
                break;
            }
            // Blocks use the plain slab, with no target padding and no pattern thickness.
            if (!insideSlash(Vec3.atCenterOf(pos), from, to, travel, plane, HALF_WIDTH, HALF_HEIGHT)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // Air, liquids and blocks with a negative destroy speed, which are unbreakable, are
            // skipped. A removal counts only when removeBlock reports success.
            if (!state.isAir() && !state.liquid() && state.getDestroySpeed(level, pos) >= 0.0F && level.removeBlock(pos, false)) {
                removed++;
                if (hasNearbyPlayer(level, pos)) {
                    level.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, state),
                        pos.getX() + 0.5,
                        pos.getY() + 0.5,
                        pos.getZ() + 0.5,
                        1,
                        0.11,
                        0.11,
                        0.11,
                        0.015
                    );
                }
            }
        }
    }

    private static boolean hasNearbyPlayer(ServerLevel level, BlockPos pos) {
        Vec3 centre = Vec3.atCenterOf(pos);
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(centre) <= NEARBY_PLAYER_SQR) {
                return true;
            }
        }
        return false;
    }

    SlashPlane slashPlane() {
        // Reference up vector, swapped to +X when travel is nearly vertical, because crossing
        // nearly parallel vectors would give a near-zero right axis.
        Vec3 base = Math.abs(travel.y) > 0.98 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        // Example: travel (0, 0, 1) gives right0 (-1, 0, 0) and up0 (0, 1, 0). A roll of 90 then
        // gives right (0, 1, 0) and up (1, 0, 0), a vertical slash.
        Vec3 right0 = travel.cross(base).normalize();
        Vec3 up0 = right0.cross(travel).normalize();
        double angle = slashRoll * Math.PI / 180.0;
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        // Rotates the right and up pair about travel by slashRoll degrees; the pair stays
        // orthonormal.
        return new SlashPlane(right0.scale(c).add(up0.scale(s)), up0.scale(c).subtract(right0.scale(s)));
    }

    public static boolean insideSlash(Vec3 p, Vec3 from, Vec3 to, Vec3 dir, SlashPlane plane, double halfW, double halfH) {
        // A zero-length segment contains nothing. dir is taken as unit length, so t below is a
        // distance along it.
        double len = to.subtract(from).length();
        if (len < 0.0001) {
            return false;
        }
        // Clamping t keeps the foot point on the segment, so off is measured from the nearest
        // point of the segment.
        double t = Mth.clamp(p.subtract(from).dot(dir), 0.0, len);
        Vec3 off = p.subtract(from.add(dir.scale(t)));
        double lateral = Math.abs(off.dot(plane.right()));
        if (lateral > halfW) {
            return false;
        }

        // The slash thins towards its lateral edges.
        double edge = 1.0 - lateral / Math.max(EDGE_FLOOR, halfW);
        double allowed = halfH * Mth.lerp(smoothStep(edge / EDGE_SCALE), EDGE_LOW, 1.0);
        return Math.abs(off.dot(plane.up())) <= allowed;
    }

    static double smoothStep(double x) {
        // Computes 3t² − 2t³ on the clamped input: 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope
        // at both ends.
        double t = Mth.clamp(x, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }
}
