/*
 * Casts a delayed area attack for the Sukuna character. cast checks that Domain Amplification is
 * off, that the Cleave cooldown has passed and that there is enough energy, then spends, sets the
 * cooldown and calls launch. launch slows the caster, picks a ground block near them, plays a
 * sound and queues the detonation for the windup delay. When the delay ends, explodeLater looks
 * the player up again and hands off to explode. explode breaks blocks in a disc and a small dome,
 * records them in a bounded DebrisCollector, then damages and pushes nearby living entities with
 * linear falloff.
 */
package com.ralvivio.v1.limitless;

import com.ralvivio.v1.limitless.entity.DismantleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SukunaSpiderWeb {
    public static final float SPIDER_WEB_RADIUS = 12.0f;
    public static final float SPIDER_WEB_DAMAGE = 22.0f;
    public static final int SPIDER_WEB_DEBRIS_LIMIT = 192;
    public static final int SPIDER_WEB_WINDUP_TICKS = 20;
    public static final int SPIDER_WEB_SLOW_TICKS = 21;
    public static final int SPIDER_WEB_SLOW_AMPLIFIER = 4;
    /**
     * Added to the block's Y, so the blast centre sits just above the top face of the surface
     * block.
     */
    public static final double SPIDER_WEB_CENTRE_LIFT = 1.03;

    public static final int SURFACE_SEARCH_UP = 4;
    public static final int SURFACE_SEARCH_DOWN = 7;
    /**
     * Equals 4 squared, which matches the -4..4 loop bounds in breakUpperHemisphere.
     */
    public static final int HEMISPHERE_RADIUS_SQUARED = 16;
    public static final double BLAST_REACH = SPIDER_WEB_RADIUS;
    public static final double BLAST_HEIGHT = 4.0;
    public static final float BLAST_BASE_FACTOR = 0.4f;
    public static final float BLAST_FALLOFF_FACTOR = 0.6f;
    public static final double PUSH_HORIZONTAL_BASE = 1.5;
    public static final double PUSH_HORIZONTAL_FALLOFF = 2.6;
    public static final double PUSH_UP_BASE = 0.38;
    public static final double PUSH_UP_FALLOFF = 0.48;

    private SukunaSpiderWeb() {
    }

    /**
     * Returns true only when the attack launches; each refusal returns whatever Limitless.refuse
     * gives back.
     */
    public static boolean cast(ServerPlayer player, LimitlessState state) {
        if (GojoTechniques.isAmplificationActive(player)) {
            return Limitless.refuse(player, "Domain Amplification blocks spells");
        }

        ServerLevel level = player.level();
        long now = level.getGameTime();
        // Uses the cleaveReady timer, so this attack and Cleave share one cooldown.
        if (now < state.timers().cleaveReady()) {
            return Limitless.refuse(player, "Cleave is cooling down");
        }
        if (!state.canSpend(SukunaCleave.CLEAVE_SPIDER_WEB_COST, 0.0f)) {
            return Limitless.refuse(player, "Not enough Cursed Energy for Cleave: Spider Web");
        }

        Limitless.trySpend(player, SukunaCleave.CLEAVE_SPIDER_WEB_COST, 0.0f);
        // The state is read again after spending, so the cooldown is written onto the spent state
        // rather than onto the stale argument.
        LimitlessState after = Limitless.state(player);
        Limitless.setState(player,
                after.withTimers(after.timers().withCleaveReady(now + SukunaCleave.CLEAVE_COOLDOWN_TICKS)));
        launch(player, level);
        return true;
    }

    private static void launch(ServerPlayer player, ServerLevel level) {
        player.addEffect(new MobEffectInstance(
                MobEffects.SLOWNESS,
                SPIDER_WEB_SLOW_TICKS,
                SPIDER_WEB_SLOW_AMPLIFIER,
                false,
                false,
                true));

        // Searches a column from 4 blocks above the player's floored Y down to 7 below.
        BlockPos surface = findSurface(level, player.getX(), player.getZ(), Mth.floor(player.getY()));
        Vec3 centre = centreOf(surface);
        level.playSound(
                null,
                centre.x,
                centre.y,
                centre.z,
                SoundEvents.FIRECHARGE_USE,
                SoundSource.PLAYERS,
                1.25f,
                0.42f);

        UUID owner = player.getUUID();
        // Only the UUID is captured, so the delayed task has to find the player again and can
        // notice a logout or death.
        ServerWork.queue(SPIDER_WEB_WINDUP_TICKS, () -> explodeLater(owner, level, surface));
    }

    private static void explodeLater(UUID owner, ServerLevel level, BlockPos surface) {
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
        if (player == null || !player.isAlive() || Limitless.state(player).character() != LimitlessState.SUKUNA) {
            return;
        }
        // The detonation is skipped if the caster has moved to a different level during the
        // windup.
        if (player.level() != level) {
            return;
        }

        explode(player, level, surface);
    }

    static void explode(ServerPlayer player, ServerLevel level, BlockPos surface) {
        Vec3 centre = centreOf(surface);
        DebrisCollector debris = new DebrisCollector();
        // r is 12 and radiusSq is 144, so the columns visited satisfy dx²+dz² ≤ 144.
        int r = Mth.ceil(SPIDER_WEB_RADIUS);
        float radiusSq = SPIDER_WEB_RADIUS * SPIDER_WEB_RADIUS;

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > radiusSq) {
                    continue;
                }

                // Each column runs its own surface search, with the centre block's Y as the
                // fallback, so the break follows uneven ground; centre.x is surface.x+0.5, which
                // floors back to surface.x+dx.
                BlockPos top = findSurface(level, centre.x + dx, centre.z + dz, surface.getY());
                // Breaks the surface block and the block directly beneath it.
                for (int y = 0; y <= 1; y++) {
                    breakBlock(level, top.below(y), debris, player.getRandom().nextInt());
                }
            }
        }

        breakUpperHemisphere(level, surface, debris, player.getRandom().nextInt());
        blastEntities(level, player, centre);
        level.playSound(
                null,
                centre.x,
                centre.y,
                centre.z,
                SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS,
                1.65f,
                0.48f);
    }

    static void breakUpperHemisphere(ServerLevel level, BlockPos surface, DebrisCollector debris, int seed) {
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                for (int y = 0; y <= 4; y++) {
                    // Keeps offsets inside radius 4 on the upper half only. For example, (4,0,0)
                    // gives 16 and is kept, while (3,3,0) gives 18 and is skipped.
                    if (x * x + y * y + z * z > HEMISPHERE_RADIUS_SQUARED) {
                        continue;
                    }
                    // Mixes the offsets into the single base seed, so each block of the dome gets
                    // its own seed.
                    breakBlock(level, surface.offset(x, y, z), debris, seed + x * 7349 + y * 191 + z * 97);
                }
            }
        }
    }

    static void breakBlock(ServerLevel level, BlockPos pos, DebrisCollector debris, int seed) {
        BlockState state = level.getBlockState(pos);
        // Air, liquids and blocks with a negative destroy speed (unbreakable) are left in place.
        if (state.isAir() || state.liquid() || state.getDestroySpeed(level, pos) < 0.0f) {
            return;
        }
        // A block is recorded as debris only when removeBlock reports that it actually removed it.
        if (level.removeBlock(pos, false)) {
            debris.accept(new DebrisBlock(pos, state, seed), seed);
        }
    }

    static BlockPos findSurface(ServerLevel level, double x, double z, int fallbackY) {
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        int minY = level.getMinY();
        int maxY = level.getMaxY();
        int top = Math.min(maxY, fallbackY + SURFACE_SEARCH_UP);
        int bottom = Math.max(minY, fallbackY - SURFACE_SEARCH_DOWN);

        // Scans from the top down and returns the first breakable, non-air, non-liquid block. With
        // fallbackY 64 it scans 68 down to 57, clamped to the world's height range.
        for (int y = top; y >= bottom; y--) {
            BlockPos candidate = new BlockPos(bx, y, bz);
            BlockState state = level.getBlockState(candidate);
            if (!state.isAir() && !state.liquid() && state.getDestroySpeed(level, candidate) >= 0.0f) {
                return candidate;
            }
        }

        // If no block qualifies, it uses the block just below fallbackY, clamped to world height.
        return new BlockPos(bx, Mth.clamp(fallbackY - 1, minY, maxY), bz);
    }

    static void blastEntities(ServerLevel level, ServerPlayer player, Vec3 centre) {
        // The box reaches 12 blocks out horizontally and 4 vertically; its square corners are
        // removed by the distance check below.
        AABB box = new AABB(centre, centre).inflate(BLAST_REACH, BLAST_HEIGHT, BLAST_REACH);
        long now = level.getGameTime();
        for (LivingEntity entity : level.getEntitiesOfClass(
                LivingEntity.class,
                box,
                e -> e != player && e.isAlive() && !((Object) e instanceof DismantleEntity))) {
            // Y is zeroed, so both the distance and the push direction are horizontal.
            Vec3 offset = entity.position().subtract(centre).multiply(1.0, 0.0, 1.0);
            double length = offset.length();
            if (length > BLAST_REACH) {
                continue;
            }

            // A target almost exactly at the centre would normalize to a zero vector, so it is
            // pushed along +X.
            if (offset.lengthSqr() < 1.0e-4) {
                offset = new Vec3(1.0, 0.0, 0.0);
            }

            Vec3 dir = offset.normalize();
            // Worked example: at 6 blocks, falloff is 0.5 and raw is 22*(0.4+0.3)=15.4. At 0
            // blocks raw is 22, and at 12 blocks it is 8.8.
            float falloff = 1.0f - (float) (length / BLAST_REACH);
            float raw = SPIDER_WEB_DAMAGE
                    * (BLAST_BASE_FACTOR + falloff * BLAST_FALLOFF_FACTOR);
            float dealt = LimitlessOutput.outputDamage(raw, player, now, false);
            boolean hurt = entity.hurtServer(
                    level,
                    level.damageSources().source(DamageTypes.MAGIC, player, player),
                    dealt);
            // Clash damage is recorded only when hurtServer reports that the hit landed.
            if (hurt) {
                InfiniteVoid.recordClashDamage(entity.getUUID(), player.getUUID(), dealt);
            }
            // At falloff 0.5, horizontal is 1.5+1.3=2.8 and up is 0.38+0.24=0.62.
            double horizontal = PUSH_HORIZONTAL_BASE + falloff * PUSH_HORIZONTAL_FALLOFF;
            double up = PUSH_UP_BASE + falloff * PUSH_UP_FALLOFF;
            LimitlessVelocity.push(entity, new Vec3(dir.x * horizontal, up, dir.z * horizontal));
        }
    }

    static Vec3 centreOf(BlockPos surface) {
        return new Vec3(surface.getX() + 0.5, surface.getY() + SPIDER_WEB_CENTRE_LIFT, surface.getZ() + 0.5);
    }

    public record DebrisBlock(BlockPos pos, BlockState state, int seed) {
    }

    /**
     * Keeps at most 192 removed blocks, while encountered counts every block that was offered.
     */
    public static final class DebrisCollector {
        private final List<DebrisBlock> blocks = new ArrayList<>();
        private int encountered;

        void accept(DebrisBlock block, int seed) {
            encountered++;
            // The first 192 blocks are appended in arrival order.
            if (blocks.size() < SPIDER_WEB_DEBRIS_LIMIT) {
                blocks.add(block);
                return;
            }

            // Once full, a seeded slot may be replaced so later blocks still get a chance.
            int index = Math.floorMod(seed, encountered);
            // floorMod keeps the index in 0..encountered-1 even for negative seeds. At encountered
            // 200, only indices below 192 replace a slot.
            if (index < SPIDER_WEB_DEBRIS_LIMIT) {
                blocks.set(index, block);
            }
        }

        public List<DebrisBlock> blocks() {
            // Returns the live list that accept fills, not a copy.
            return blocks;
        }

        public int encountered() {
            return encountered;
        }
    }

    /**
     * Uses the same formula as blastEntities for a given distance, for example 8.8 at distance 12.
     */
    public static float falloffDamage(double distance) {
        float falloff = 1.0f - (float) (distance / SPIDER_WEB_RADIUS);
        return SPIDER_WEB_DAMAGE * (BLAST_BASE_FACTOR + falloff * BLAST_FALLOFF_FACTOR);
    }

    /**
     * Counts the columns explode visits. For radius 12 this is 441 lattice points with dx²+dz² ≤
     * 144.
     */
    public static int columnCount() {
        int r = Mth.ceil(SPIDER_WEB_RADIUS);
        float radiusSq = SPIDER_WEB_RADIUS * SPIDER_WEB_RADIUS;
        int count = 0;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz <= radiusSq) {
                    count++;
                }
            }
        }
        return count;
    }
}
