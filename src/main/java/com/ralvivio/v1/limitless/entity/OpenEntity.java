/*
 * Server-driven projectile that, once launched by a player, advances a fixed step each tick along
 * a normalised direction while ignoring physics. Each tick it clears water around its segment,
 * then compares the nearest living entity crossed against the first collider block hit and
 * detonates at whichever is closer, favouring the entity on ties. With neither, it moves on and
 * detonates at its timeout point. Detonation discards it and passes the clamped charge and power
 * to SukunaOpenTechnique.explodeFurnace, and it discards itself without exploding when its owner
 * is missing, dead, of another character or in another level.
 */
package com.ralvivio.v1.limitless.entity;

import com.ralvivio.v1.limitless.Limitless;
import com.ralvivio.v1.limitless.SukunaOpenTechnique;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Flying entity for Sukuna's 開 (Open). It travels along a fixed direction,
 * evaporates water along its path and explodes on the first entity or block it
 * meets, or when its flight time runs out.
 */
public class OpenEntity extends LimitlessMobEntity {
    /**
     * Blocks moved per tick; together with MAX_FLIGHT_TICKS, the timeout detonation lands about 42
     * × 2.65 ≈ 111 blocks from launch.
     */
    public static final double SPEED = 2.65;
    public static final int MAX_FLIGHT_TICKS = 42;
    /**
     * launch clamps charge and power into these ranges, and both start at their minimums.
     */
    public static final float MIN_CHARGE = 0.30f;
    public static final float MAX_CHARGE = 1.0f;
    public static final float MIN_POWER = 1.0f;
    public static final float MAX_POWER = 5.0f;

    /**
     * Box growth in blocks: water is cleared 1.65 around the step segment, entities are first
     * gathered 0.8 around it, and each candidate's own box is grown 0.28 before the ray test.
     */
    private static final double EVAPORATE_INFLATE = 1.65;
    private static final double TARGET_SEARCH_INFLATE = 0.80;
    private static final double TARGET_CLIP_INFLATE = 0.28;
    /** Height fraction of a hit target at which the impact is placed. */
    private static final double TARGET_CENTRE_FRACTION = 0.48;

    /**
     * Null until launch; a tick before launch discards the entity.
     */
    private UUID owner;
    private Vec3 travel = new Vec3(0, 0, 1);
    private float charge = MIN_CHARGE;
    private float powerMultiplier = MIN_POWER;
    private long seed;
    private int flightTicks;

    /**
     * noPhysics lets move pass through blocks, so collisions come only from the explicit clip and
     * entity ray test in tickServer, and permanent invulnerability keeps it from being killed
     * before impact.
     */
    public OpenEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        setNoAi(true);
        setNoGravity(true);
        noPhysics = true;
        blocksBuilding = false;
        xpReward = 0;
        setPermanentlyInvulnerable(true);
    }

    public void launch(ServerPlayer player,
                       Vec3 origin,
                       Vec3 direction,
                       float charge,
                       float power,
                       long seed) {
        owner = player.getUUID();
        // A direction shorter than 0.01 falls back to +Z instead of being normalised.
        Vec3 dir = direction.lengthSqr() < 0.0001 ? new Vec3(0, 0, 1) : direction.normalize();
        travel = dir;
        this.charge = Mth.clamp(charge, MIN_CHARGE, MAX_CHARGE);
        powerMultiplier = Mth.clamp(power, MIN_POWER, MAX_POWER);
        this.seed = seed;
        flightTicks = 0;
        // origin is the intended centre, so the feet position is set half the box height lower,
        // and tickServer adds that half back to get from.
        setPos(origin.x, origin.y - getBbHeight() * 0.5, origin.z);
        setYRot(player.getYRot());
        setXRot(player.getXRot());
        setDeltaMovement(dir.scale(SPEED));
    }

    public Vec3 getTravelDirection() { return travel; }
    public float getCharge() { return charge; }
    public float getPowerMultiplier() { return powerMultiplier; }
    public long getSeed() { return seed; }
    public int getFlightTicks() { return flightTicks; }
    public boolean isOwner(UUID uuid) { return owner != null && owner.equals(uuid); }

    /**
     * These overrides remove goals, pushing, collisions and melee or projectile hits, so only its
     * own tick moves or removes it.
     */
    @Override protected void registerGoals() {}
    @Override public boolean isPushable() { return false; }
    @Override public boolean canCollideWith(Entity other) { return false; }
    @Override public boolean isAttackable() { return false; }
    @Override public boolean skipAttackInteraction(Entity attacker) { return true; }
    @Override public boolean canBeHitByProjectile() { return false; }
    @Override protected void doPush(Entity other) {}

    @Override
    public void baseTick() {
        super.baseTick();
        // All flight logic runs on the server, after the vanilla base tick.
        if (level() instanceof ServerLevel server) tickServer(server);
    }

    private void tickServer(ServerLevel level) {
        if (owner == null) { discard(); return; }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
        // Any of these conditions ends the flight without an explosion.
        if (player == null
                || !player.isAlive()
                || Limitless.state(player).character() != 2
                || player.level() != level) {
            discard();
            return;
        }

        Vec3 from = position().add(0, getBbHeight() * 0.5, 0);
        Vec3 to = from.add(travel.scale(SPEED));
        // Water is cleared before the hit checks, so clearing also happens on the tick that
        // detonates.
        evaporateFlightWater(level, from, to);

        BlockHitResult blockHit = level.clip(new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));
        LivingEntity target = findFirstTarget(level, player, from, to);
        // Squared distances are compared throughout; a missed clip becomes MAX_VALUE, so any
        // target found wins.
        double blockDistance = blockHit.getType() == HitResult.Type.MISS
                ? Double.MAX_VALUE
                : from.distanceToSqr(blockHit.getLocation());
        if (target != null) {
            Vec3 centre = target.position().add(0, target.getBbHeight() * TARGET_CENTRE_FRACTION, 0);
            // The target's centre, not the ray's entry point, is both compared and used as the
            // blast point, and <= lets a target win a tie; for example, a centre 2 blocks away (4)
            // against a wall 3 blocks away (9) explodes on the target.
            if (from.distanceToSqr(centre) <= blockDistance) {
                impact(level, player, centre);
                return;
            }
        }
        if (blockHit.getType() != HitResult.Type.MISS) {
            impact(level, player, blockHit.getLocation());
            return;
        }

        // Moves exactly one step of SPEED along travel, with the delta movement mirroring it.
        move(MoverType.SELF, travel.scale(SPEED));
        setDeltaMovement(travel.scale(SPEED));
        flightTicks++;
        // On the 42nd completed step it detonates at to, the end of the step just taken.
        if (flightTicks >= MAX_FLIGHT_TICKS) impact(level, player, to);
    }

    /**
     * betweenClosed yields a reused mutable position, so each write uses an immutable copy.
     * Waterlogged blocks just lose their water, and other water-holding blocks become air; a
     * 2.65-block step along x spans about 6 to 7 blocks lengthwise and 4 to 5 across.
     */
    private static void evaporateFlightWater(ServerLevel level, Vec3 from, Vec3 to) {
        AABB box = new AABB(from, to).inflate(EVAPORATE_INFLATE);
        for (BlockPos pos : BlockPos.betweenClosed(
                Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            if (level.getFluidState(pos).is(FluidTags.WATER)) {
                BlockState state = level.getBlockState(pos);
                if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
                    level.setBlock(pos.immutable(), state.setValue(BlockStateProperties.WATERLOGGED, false), 3);
                } else {
                    level.setBlock(pos.immutable(), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
    }

    /**
     * Returns the candidate whose grown box the segment enters nearest to from, or null if none;
     * the owner, this entity, dead entities and Open and Dismantle entities are excluded.
     */
    private LivingEntity findFirstTarget(ServerLevel level, ServerPlayer player, Vec3 from, Vec3 to) {
        AABB box = new AABB(from, to).inflate(TARGET_SEARCH_INFLATE);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e != this && e.isAlive()
                        && !(e instanceof DismantleEntity) && !(e instanceof OpenEntity))) {
            // AABB.clip gives the entry point on the segment, or empty when the segment misses the
            // grown box.
            Optional<Vec3> hit = candidate.getBoundingBox().inflate(TARGET_CLIP_INFLATE).clip(from, to);
            if (hit.isEmpty()) continue;
            double distance = from.distanceToSqr(hit.get());
            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * The removed check stops a second explosion if impact is reached again, and discarding first
     * means the entity is already gone when the blast runs.
     */
    private void impact(ServerLevel level, ServerPlayer player, Vec3 at) {
        if (isRemoved()) return;
        discard();
        SukunaOpenTechnique.explodeFurnace(level, player, at, charge, powerMultiplier);
    }
}
