package com.ralvivio.v1.sorcery.blades;

import com.ralvivio.v1.common.projectile.Targets;
import com.ralvivio.v1.firearm.AntiMateriel;
import com.ralvivio.v1.sorcery.SorceryDamageTypes;
import com.ralvivio.v1.sorcery.data.BladeRainRules;
import com.ralvivio.v1.sorcery.data.SorceryData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * The detonation of a planted blade. Geometry and math here are pure; {@link #detonate} is glue
 * (entity query + damage) over those helpers. Who the blast may touch is its own method
 * ({@link #splashes}).
 */
public final class PhantomBlast {
    private PhantomBlast() {}

    /**
     * Damage multiplier at {@code distance} (any unit): full at the centre, settling to
     * {@code rimFraction} at {@code radius}, holding that at the rim and beyond. A degenerate radius
     * holds the rim value everywhere.
     */
    public static float falloff(double distance, double radius, float rimFraction) {
        // With radius 4 and rim 0.25, distance 2 gives t 0.5 and a multiplier of 0.625; distance 6
        // clamps to t 1, giving 0.25.
        double t = radius > 0.0 ? Math.min(1.0, Math.max(0.0, distance / radius)) : 1.0;
        return 1.0f - (1.0f - rimFraction) * (float) t;
    }

    /** Final amount after falloff, capped for a boss at a fifth of its max health. */
    public static float amount(
            float base, double distance, double radius, float rimFraction, boolean boss, float maxHealth) {
        float dealt = base * falloff(distance, radius, rimFraction);
        // The cap applies after falloff: base 100 against a boss with 200 max health deals at most
        // 40.
        return boss ? Math.min(dealt, maxHealth * 0.2F) : dealt;
    }

    /** Does a blast at ({@code x,y,z}) with {@code radius} reach an AABB whose world bounds are given?
     *  Tested against the nearest point of the box, not its centre. */
    public static boolean reaches(double x, double y, double z, double radius,
            double minx, double miny, double minz, double maxx, double maxy, double maxz) {
        // Each axis distance is zero when the centre lies within the box on that axis, so a centre
        // inside the box always reaches it.
        double dx = x < minx ? minx - x : x > maxx ? x - maxx : 0.0;
        double dy = y < miny ? miny - y : y > maxy ? y - maxy : 0.0;
        double dz = z < minz ? minz - z : z > maxz ? z - maxz : 0.0;
        // Comparing squares avoids a square root; a negative radius still passes when its square
        // covers the distance.
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /**
     * Who a detonation may touch: never the owner, nothing dead and nothing {@link AntiMateriel}
     * spares; players always; anything else only if {@link Targets} counts it as the owner's enemy.
     */
    public static boolean splashes(@Nullable Entity owner, LivingEntity e) {
        // A null owner never equals e, so only the liveness and AntiMateriel checks apply then.
        if (e == owner || !e.isAlive() || AntiMateriel.spares(e)) {
            return false;
        }
        if (e instanceof Player) {
            return true;
        }
        return Targets.isEnemy(owner, e);
    }

    /**
     * Detonates one fuse: everyone whose body the sphere reaches and who has a clear line from the
     * centre to the middle of their body takes damage by falloff. Returns how many were hurt.
     */
    public static int detonate(ServerLevel level, double x, double y, double z, ServerPlayer owner) {
        BladeRainRules rule = SorceryData.current().rain();
        double radius = rule.blastRadius();
        Vec3 centre = new Vec3(x, y, z);
        // The cube around the sphere is only a coarse query; reaches trims it to the sphere per
        // entity.
        AABB reach = new AABB(centre, centre).inflate(radius);
        int hurt = 0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, reach, t -> splashes(owner, t))) {
            var box = e.getBoundingBox();
            if (!reaches(x, y, z, radius, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)) {
                continue; // outside the sphere — skip the ray
            }
            Vec3 middle = box.getCenter();
            // One ray to the body's middle decides cover, so a target half behind a wall whose
            // middle is hidden takes nothing.
            BlockHitResult occluded = level.clip(new ClipContext(
                    centre,
                    middle,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    CollisionContext.empty()));
            if (occluded.getType() != HitResult.Type.MISS) {
                continue; // a block stands between the blast and the target
            }
            float amount = amount(
                    rule.blastDamage(),
                    middle.distanceTo(centre),
                    radius,
                    rule.rimFraction(),
                    Targets.isBoss(e),
                    e.getMaxHealth());
            // Only hits the entity accepted are counted; hurtServer returning false leaves the
            // count unchanged.
            if (e.hurtServer(level, SorceryDamageTypes.bladeBlast(level, owner), amount)) {
                hurt++;
            }
        }
        return hurt;
    }
}
