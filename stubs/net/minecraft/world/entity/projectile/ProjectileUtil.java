/** Stand-in for Minecraft's ProjectileUtil (not the real class): ray tests against entity boxes and projectile turning. */
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** Projectile helpers. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity in the box whose (slightly grown) box the segment from..to crosses. */
    public static @Nullable EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box,
            Predicate<Entity> filter) {
        return nearest(level, shooter, from, to, box, filter, Double.MAX_VALUE, 0.3F);
    }

    /** The nearest entity closer than maxDistanceSqr whose box the segment crosses. */
    public static @Nullable EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box,
            Predicate<Entity> filter, double maxDistanceSqr) {
        // Minecraft grows each box by the entity's pick radius and passes over entities on the
        // shooter's root vehicle. This stub does neither.
        return nearest(shooter.level(), shooter, from, to, box, filter, maxDistanceSqr, 0.0F);
    }

    private static @Nullable EntityHitResult nearest(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box,
            Predicate<Entity> filter, double maxDistanceSqr, float grow) {
        double best = maxDistanceSqr;
        Entity hit = null;
        Vec3 hitAt = null;
        for (Entity entity : level.getEntities(shooter, box, filter)) {
            AABB target = entity.getBoundingBox().inflate(grow);
            Optional<Vec3> clip = target.clip(from, to);
            if (target.contains(from)) {
                if (best >= 0.0) {
                    hit = entity;
                    hitAt = clip.orElse(from);
                    best = 0.0;
                }
            } else if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best) {
                    best = d;
                    hit = entity;
                    hitAt = clip.get();
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitAt);
    }

    /** Turns the entity's rotation toward its motion, easing by the factor. */
    public static void rotateTowardsMovement(Entity entity, float factor) {
        Vec3 motion = entity.getDeltaMovement();
        if (motion.lengthSqr() == 0.0) {
            return;
        }
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        float yaw = (float) (Math.atan2(motion.z, motion.x) * 180.0 / Math.PI) + 90.0F;
        float pitch = (float) (Math.atan2(horizontal, motion.y) * 180.0 / Math.PI) - 90.0F;
        entity.setXRot(lerpRotation(factor, entity.xRotO, pitch));
        entity.setYRot(lerpRotation(factor, entity.yRotO, yaw));
    }

    private static float lerpRotation(float factor, float from, float to) {
        while (to - from < -180.0F) {
            from -= 360.0F;
        }
        while (to - from >= 180.0F) {
            from += 360.0F;
        }
        return from + factor * (to - from);
    }
}
