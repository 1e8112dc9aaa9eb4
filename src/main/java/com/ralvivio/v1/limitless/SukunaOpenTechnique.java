/*
 * Runs a charged fire ability and its blast. startOpen checks the gates and stores a charge start
 * tick and a random seed in the player's timers, without spending energy. releaseOpen turns the
 * held ticks into a charge, clears the charging state, spends the energy, sets the cooldown and
 * launches an OpenEntity carrying charge, power and that seed. explodeFurnace applies the blast:
 * it damages and knocks back living entities, then passes the returned radius, widened by charge,
 * to a block-destruction task, then shows particles and plays sound. The hash helpers give each
 * block position a fixed pseudo-random sample in [0, 1).
 */
package com.ralvivio.v1.limitless;

import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.limitless.entity.DismantleEntity;
import com.ralvivio.v1.limitless.entity.OpenEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SukunaOpenTechnique {
    public static final float OPEN_COST_CE = 25F;
    public static final int OPEN_COOLDOWN_TICKS = 500;
    public static final int MAX_CHARGE_TICKS = 100;
    public static final float MIN_CHARGE = 0.30F;
    public static final float MAX_CHARGE = 1F;
    public static final float BASE_DAMAGE = 38F;
    public static final int FIRE_TICKS = 120;
    public static final float MIN_POWER = 1F;
    public static final float MAX_POWER = 5F;
    public static final float MAXIMUM_BLOCKS_PER_POWER = 64_000F;
    /**
     * Equals 2 to the power -53; multiplying a 53-bit integer by it maps the value into [0, 1).
     */
    private static final double SAMPLE_SCALE = 1D / (1L << 53);

    private SukunaOpenTechnique() {
    }

    public static boolean startOpen(ServerPlayer player, LimitlessState state) {
        if (GojoTechniques.isAmplificationActive(player)) {
            return Limitless.refuse(player, "Domain Amplification blocks spells");
        }
        // A repeated start while already charging succeeds without resetting the start tick or the
        // seed.
        if (state.timers().openCharging()) return true;
        ServerLevel level = player.level();
        long now = level.getGameTime();
        if (!isReady(player, state, now)) return false;
        // The 0.001 tolerance stops an energy value a float rounding error below the cost from
        // being refused. Nothing is spent until release.
        if (state.cursedEnergy() + 0.001F < OPEN_COST_CE) {
            return Limitless.refuse(player, "not enough cursed energy to start Open");
        }
        // The seed is fixed here and handed to the entity on release, so one charge keeps one
        // seed.
        long seed = level.getRandom().nextLong();
        Limitless.setState(player, state.withTimers(state.timers().withOpenCharge(true, now, seed)));
        level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.25F, 0.44F);
        return true;
    }

    public static boolean releaseOpen(ServerPlayer player, LimitlessState state) {
        if (!state.timers().openCharging()) return Limitless.refuse(player, "nothing is charging");
        ServerLevel level = player.level();
        long now = level.getGameTime();
        // Held ticks clamp to 0..100, so charge runs linearly from 0.30 to 1.0. For example, 50
        // ticks give 0.65, and anything past 100 ticks gives 1.0.
        int ticks = Mth.clamp((int) (now - state.timers().openChargeStart()), 0, MAX_CHARGE_TICKS);
        float charge = MIN_CHARGE + (MAX_CHARGE - MIN_CHARGE) * (ticks / (float) MAX_CHARGE_TICKS);
        long seed = state.timers().openChargeSeed();
        // Charging is cleared before any of the checks below, so a refused release still ends the
        // charge.
        LimitlessState cleared = state.withTimers(state.timers().withOpenCharge(false, 0L, 0L));
        Limitless.setState(player, cleared);
        if (GojoTechniques.isAmplificationActive(player)) {
            return Limitless.refuse(player, "Domain Amplification blocks spells");
        }
        if (!isReady(player, cleared, now)) return false;
        if (!Limitless.trySpend(player, OPEN_COST_CE, 0F)) {
            return Limitless.refuse(player, "not enough cursed energy to release Open");
        }
        // State is read again because trySpend changed it; writing from cleared would undo the
        // spend.
        LimitlessState after = Limitless.state(player);
        Limitless.setState(player, after.withTimers(after.timers().withOpenReady(now + OPEN_COOLDOWN_TICKS)));
        // Power lerps from 1 to 5 by the progress value, so progress 0.5 gives 3.
        float power = Mth.clamp(MIN_POWER + (MAX_POWER - MIN_POWER) * shrineDestructionProgress(player),
                MIN_POWER, MAX_POWER);
        Vec3 look = SukunaCleaveTechnique.safeLook(player);
        Vec3 origin = player.getEyePosition().add(look.scale(1.1D));
        level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.55F, 0.62F);
        level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.45F, 0.58F);
        var open = new OpenEntity(OukaEntities.OPEN, level);
        open.launch(player, origin, look, charge, power, seed);
        level.addFreshEntity(open);
        return true;
    }

    static float shrineDestructionProgress(ServerPlayer player) {
        return 0F;
    }

    private static boolean isReady(ServerPlayer player, LimitlessState state, long now) {
        // Ready once the game time has reached the stored ready tick. Otherwise the method returns
        // the refusal's result.
        if (state.timers().openReady() - now <= 0L) return true;
        return Limitless.refuse(player, "Open is cooling down");
    }

    public static void explodeFurnace(ServerLevel level, ServerPlayer player, Vec3 center, float charge, float power) {
        float clampedPower = Mth.clamp(power, MIN_POWER, MAX_POWER);
        float radius = damageFurnaceVictims(level, player, center, charge, clampedPower);
        // The destruction radius grows with charge by up to 30%: charge 0.30 keeps the damage
        // radius, and charge 1.0 multiplies it by 1.3.
        float destroyRadius = radius * (1F + Mth.clamp((charge - MIN_CHARGE) / (MAX_CHARGE - MIN_CHARGE), 0F, 1F) * 0.30F);
        destroyFurnaceBlocksRapidly(level, center, destroyRadius, charge, clampedPower);
        showFurnaceBlast(level, center, radius, charge);
    }

    public static float damageFurnaceVictims(
            ServerLevel level,
            ServerPlayer player,
            Vec3 center,
            float charge,
            float power
    ) {
        float p = Mth.clamp(power, MIN_POWER, MAX_POWER);
        // Power 1 gives scale 1 and power 5 gives 2.5. The base radius is 12.4 at charge 0.30 and
        // 18 at charge 1.0, so the largest radius is 45.
        float scale = 1F + (p - MIN_POWER) * 0.375F;
        float radius = Mth.lerp(Mth.clamp(charge, MIN_CHARGE, MAX_CHARGE), 10F, 18F) * scale;
        long now = level.getGameTime();
        // The box query is only a coarse filter; the distance check below trims it to a sphere
        // measured from each target's mid-height.
        AABB box = new AABB(center, center).inflate(radius, radius, radius);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box,
                t -> t != player && t.isAlive() && !((Object) t instanceof DismantleEntity))) {
            Vec3 centre = target.position().add(0D, target.getBbHeight() * 0.5D, 0D);
            Vec3 offset = centre.subtract(center);
            double dist = offset.length();
            if (dist > radius) continue;
            float falloff = 1F - (float) (dist / radius);
            // Damage grows with charge and nearness. At charge 1, falloff 1 and power 1 the raw
            // value is 38 × 1.72 = 65.36, before outputDamage adjusts it.
            float raw = BASE_DAMAGE * (0.55F + charge * 0.55F + falloff * 0.62F) * p;
            float damage = LimitlessOutput.outputDamage(raw, player, now, false);
            if (target.hurtServer(level, level.damageSources().source(DamageTypes.MAGIC, player, player), damage)) {
                // Clash damage is recorded only when hurtServer reports that the hit landed.
                InfiniteVoid.recordClashDamage(target.getUUID(), player.getUUID(), damage);
            }
            // A target exactly at the centre has no offset to normalise, so it is pushed along +x.
            Vec3 dir = (offset.lengthSqr() < 1.0E-4D ? new Vec3(1D, 0D, 0D) : offset).normalize();
            double knockback = 1D + (p - MIN_POWER) * 0.20D;
            double edge = falloff;
            double chargeAmount = charge;
            // Horizontal push runs from 2.2 at the edge to 7.4 at the centre at charge 1. Both
            // push components are then scaled by 1 to 1.8 with power.
            double horizontal = (2.2D + edge * (3.4D + chargeAmount * 1.8D));
            double up = (0.72D + edge * (0.85D + chargeAmount * 0.55D)) * knockback;
            LimitlessVelocity.push(target, dir.x * horizontal * knockback, up, dir.z * horizontal * knockback);
            // Keeps a longer existing burn rather than shortening it.
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), FIRE_TICKS));
        }
        return radius;
    }

    private static void showFurnaceBlast(ServerLevel level, Vec3 center, float radius, float charge) {
        // Particle counts rise with charge, and their spread scales with the radius.
        level.sendParticles(ParticleTypes.FLAME, center.x, center.y, center.z,
                24 + Mth.floor(charge * 20F), radius * 0.22D, radius * 0.18D, radius * 0.22D, 0.06D);
        level.sendParticles(ParticleTypes.LAVA, center.x, center.y, center.z,
                4 + Mth.floor(charge * 4F), radius * 0.16D, radius * 0.16D, radius * 0.16D, 0.03D);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y, center.z,
                6 + Mth.floor(charge * 6F), radius * 0.20D, radius * 0.20D, radius * 0.20D, 0.04D);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE,
                SoundSource.PLAYERS, 2.55F, 0.52F);
    }

    public static void destroyFurnaceBlocksRapidly(ServerLevel level, Vec3 center,
            float radius, float charge, float power) {
        // The block budget is 64,000 per unit of power, so power 1 allows 64,000 blocks.
        int maximumBlocks = Mth.floor(MAXIMUM_BLOCKS_PER_POWER * Mth.clamp(power, MIN_POWER, MAX_POWER));
        double volume = Math.max(1D, 4D * Math.PI * radius * radius * radius / 3D);
        // The chance is budget divided by sphere volume, capped at 1. Radius 12.4 has a volume of
        // about 7,986, so the chance is 1; radius 40 has a volume of about 268,083, giving about
        // 0.239. The volume floor of 1 avoids dividing by zero at radius 0.
        double selectionChance = Math.min(1D, maximumBlocks / volume);
        // The task runs at once inside this call rather than being queued.
        new OpenBlockDestructionTask(level, center, radius, charge, maximumBlocks, selectionChance).run();
    }

    static void igniteFurnaceBlocks(ServerLevel level, Vec3 center, float radius, float charge) {
        // Charge 1 gives 36 + 44 = 80 attempts. Each attempt picks a random angle and a distance
        // between 1.04 and 1.38 times the radius, so fire lands in a ring just outside the blast.
        int count = 36 + Mth.floor(charge * 44F);
        for (int i = 0; i < count; i++) {
            double theta = level.getRandom().nextDouble() * Math.PI * 2D;
            double r = radius * (1.04D + level.getRandom().nextDouble() * 0.34D);
            double x = center.x + Math.cos(theta) * r;
            double z = center.z + Math.sin(theta) * r;
            BlockPos surface = SukunaSpiderWeb.findSurface(level, x, z, Mth.floor(center.y));
            BlockPos above = surface.above();
            // Fire is placed only on a non-air surface with air above it, and only where fire can
            // survive.
            if (level.getBlockState(above).isAir() && !level.getBlockState(surface).isAir()
                    && Blocks.FIRE.defaultBlockState().canSurvive(level, above)) {
                // UPDATE_ALL updates neighbours and sends the change to clients.
                level.setBlock(above, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    static double openDestructionSample(BlockPos pos) {
        // The unsigned shift keeps the top 53 bits, which a double holds exactly. The result
        // therefore lies in [0, 1) and is the same for a given position every time.
        return (mixOpenDestructionHash(pos.asLong()) >>> 11) * SAMPLE_SCALE;
    }

    // SplitMix64 finalizer: spreads block positions into well-mixed 64-bit values.
    static long mixOpenDestructionHash(long value) {
        long v = value;
        v ^= v >>> 30;
        v *= 0xBF58476D1CE4E5B9L;
        v ^= v >>> 27;
        v *= 0x94D049BB133111EBL;
        return v ^ (v >>> 31);
    }

    static boolean isSolidBreakable(ServerLevel level, BlockPos pos, BlockState state) {
        // A negative destroy speed marks blocks that cannot be broken, so they are excluded along
        // with air and liquids.
        return !state.isAir() && !state.liquid() && state.getDestroySpeed(level, pos) >= 0F;
    }
}
