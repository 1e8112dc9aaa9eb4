package com.ralvivio.v1.firearm.ballistics;

import com.ralvivio.v1.firearm.ArsenalDamageTypes;
import com.ralvivio.v1.firearm.data.GunDefinition;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * Blast handling for gun explosions: damage and knockback that fall off linearly to zero at half
 * the radius, credited to the shooter, plus optional block destruction.
 */
public final class Explosions {
    static final int SAMPLES = 15;

    /** Centre of the most recent blast, or null. */
    private static volatile @Nullable Vec3 lastImpact;

    private Explosions() {
    }

    /** Centre of the most recent blast, or null if none since the last clear. */
    public static @Nullable Vec3 lastImpact() {
        return lastImpact;
    }

    /** Forgets the last blast centre. */
    public static void clearLastImpact() {
        lastImpact = null;
    }

    /** {@code damage(s) = power × (1 − 2s/r)}, clamped at zero; zero when the radius is not positive. */
    public static float damageAt(float power, float radius, float distance) {
        // Written as a negation so NaN radii also give zero and the division below never runs on a
        // zero radius.
        if (!(radius > 0f)) return 0f;
        // Damage reaches zero at half the radius: with power 10 and radius 8, distance 2 gives 5
        // and distance 4 or more gives 0.
        double ratio = 1.0 - 2.0 * distance / radius;
        return ratio > 0.0 ? (float) (ratio * power) : 0f;
    }

    /** Knockback scale for a blast: {@code power × radius / 500}. */
    public static float knockbackFactor(float power, float radius) {
        // E.g. power 10 and radius 8 give 0.16 before falloff.
        return power * radius / 500.0F;
    }

    public static void impact(ServerLevel level, ServerPlayer shooter, GunDefinition.Explosion blast, Vec3 centre) {
        lastImpact = centre;

        level.sendParticles(ParticleTypes.EXPLOSION, centre.x, centre.y, centre.z, 1, 0, 0, 0, 0);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.BLOCKS, 2.0F, 1.0F);

        float radius = blast.radius();
        // One block of margin beyond the radius catches entities whose box overlaps the sphere
        // though their position lies outside it.
        AABB reach = new AABB(
            centre.x - radius - 1, centre.y - radius - 1, centre.z - radius - 1,
            centre.x + radius + 1, centre.y + radius + 1, centre.z + radius + 1);
        for (Entity entity : level.getEntities((Entity) null, reach, Entity::isAlive)) {
            hurtOne(level, shooter, blast, centre, entity);
        }

        if (blast.destroyBlock()) destroyBlocks(level, blast, centre);
    }

    private static void hurtOne(
        ServerLevel level,
        ServerPlayer shooter,
        GunDefinition.Explosion blast,
        Vec3 centre,
        Entity entity
    ) {
        float radius = blast.radius();

        // Living targets: distance to the nearest body sample the blast can see, pushed from the
        // body's centre.
        double distance;
        Vec3 inward;
        if (entity instanceof LivingEntity living) {
            // With no visible sample, distance stays at the radius, past the zero-damage point, so
            // a fully hidden target takes no damage or knockback.
            distance = nearestVisibleSample(level, centre, living.getBoundingBox(), radius);
            inward = living.getBoundingBox().getCenter();
        } else {
            // Other entities: straight distance to their position, capped at the radius.
            distance = Math.min(radius, centre.distanceTo(entity.position()));
            inward = entity.position();
        }
        float damage = damageAt(blast.damage(), radius, (float) distance);
        if (damage > 0f) {
            entity.hurt(ArsenalDamageTypes.gun(level, shooter), damage);
        }

        // Knockback, skipped for creative and flying players.
        if (!blast.knockback()) return;
        if (entity instanceof Player player && (player.isCreative() || player.getAbilities().flying)) return;

        Vec3 push = inward.subtract(centre);
        double length = push.length();
        // Skips a target centred on the blast, where the direction is undefined and dividing by
        // length would fail.
        if (!(length > 1.0E-9)) return;
        double falloff = 1.0 - 2.0 * distance / radius;
        if (!(falloff > 0.0)) return;
        double impulse = falloff * knockbackFactor(blast.damage(), radius);
        // Push direction is normalised, so impulse alone sets the speed added.
        entity.setDeltaMovement(entity.getDeltaMovement().add(push.scale(impulse / length)));
        // Players need the new motion sent to their client.
        if (entity instanceof ServerPlayer victim) {
            victim.connection.send(new ClientboundSetEntityMotionPacket(victim));
        }
    }

    /**
     * Distance from the centre to the nearest sample of the box with a clear line of sight, capped
     * at {@code cap}. Samples are the box's corners, face centres and centre.
     */
    static double nearestVisibleSample(ServerLevel level, Vec3 centre, AABB box, float cap) {
        // Starting at the cap means a box with no visible sample reports the cap.
        double best = cap;
        double midX = (box.minX + box.maxX) * 0.5;
        double midY = (box.minY + box.maxY) * 0.5;
        double midZ = (box.minZ + box.maxZ) * 0.5;
        double[] xs = {box.minX, box.maxX, midX};
        double[] ys = {box.minY, box.maxY, midY};
        double[] zs = {box.minZ, box.maxZ, midZ};

        for (int ix = 0; ix < 3; ix++) {
            for (int iy = 0; iy < 3; iy++) {
                for (int iz = 0; iz < 3; iz++) {
                    // Skip edge midpoints: samples centred on exactly one axis.
                    if (countCentre(ix, iy, iz) == 1) continue;
                    Vec3 target = new Vec3(xs[ix], ys[iy], zs[iz]);
                    BlockHitResult hit = level.clip(new ClipContext(
                        centre, target,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
                    if (hit.getType() == HitResult.Type.MISS) best = Math.min(best, centre.distanceTo(target));
                }
            }
        }
        return best;
    }

    private static int countCentre(int ix, int iy, int iz) {
        return (ix == 2 ? 1 : 0) + (iy == 2 ? 1 : 0) + (iz == 2 ? 1 : 0);
    }

    /**
     * Casts rays through the surface of a 16×16×16 grid, each losing strength per step and by the
     * resistance of every block it passes, then destroys every block a ray reached with strength
     * left.
     */
    private static void destroyBlocks(ServerLevel level, GunDefinition.Explosion blast, Vec3 centre) {
        float radius = blast.radius();
        Set<BlockPos> toBlow = new HashSet<>();

        for (int ix = 0; ix < 16; ix++) {
            for (int iy = 0; iy < 16; iy++) {
                for (int iz = 0; iz < 16; iz++) {
                    // Only the grid's outer shell is kept: 16³ − 14³ = 1352 ray directions.
                    if (ix != 0 && ix != 15 && iy != 0 && iy != 15 && iz != 0 && iz != 15) continue;
                    double dx = ix / 15.0 * 2.0 - 1.0;
                    double dy = iy / 15.0 * 2.0 - 1.0;
                    double dz = iz / 15.0 * 2.0 - 1.0;
                    double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Each ray advances 0.3 blocks per step.
                    dx = dx / length * 0.3;
                    dy = dy / length * 0.3;
                    dz = dz / length * 0.3;

                    double px = centre.x;
                    double py = centre.y;
                    double pz = centre.z;
                    // Initial strength is 0.7 to 1.3 times the radius, so a larger radius reaches
                    // farther.
                    float power = radius * (0.7F + level.getRandom().nextFloat() * 0.6F);

                    while (power > 0f) {
                        BlockPos pos = BlockPos.containing(px, py, pz);
                        BlockState state = level.getBlockState(pos);
                        if (!state.isAir()) {
                            // A block's resistance is paid before deciding whether it breaks, so
                            // blocks too strong for the remaining power stop the ray without being
                            // added.
                            power -= (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F;
                        }
                        if (power > 0f && !state.isAir()) toBlow.add(pos);
                        px += dx;
                        py += dy;
                        pz += dz;
                        // A ray loses 0.225 per step even in air, so with power 8 in open air it
                        // stops after about 36 steps, roughly 10.7 blocks.
                        power -= 0.225F;
                    }
                }
            }
        }

        for (BlockPos pos : toBlow) {
            // Rechecked because a block destroyed earlier in this loop can change its neighbours.
            if (!level.getBlockState(pos).isAir()) level.destroyBlock(pos, true);
        }
    }
}
