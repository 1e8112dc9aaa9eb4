/** Stand-in for Minecraft's PathNavigation (not the real class): walks a mob straight toward a destination. */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** Straight-line movement toward a target point (no path finding around blocks in the stand-in). */
public class PathNavigation {
    private final Mob mob;
    private @Nullable Vec3 destination;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        destination = new Vec3(x, y, z);
        speedModifier = speed;
        // Always true; Minecraft's returns false when no path is found.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void stop() {
        destination = null;
    }

    /** One step toward the destination at the mob's movement speed. */
    public void tick() {
        if (destination == null) {
            return;
        }
        Vec3 to = destination.subtract(mob.position());
        double horizontal = Math.sqrt(to.x * to.x + to.z * to.z);
        if (horizontal < 0.5) {
            stop();
            return;
        }
        double step = Math.min(horizontal, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier);
        mob.setPos(mob.getX() + to.x / horizontal * step, mob.getY(), mob.getZ() + to.z / horizontal * step);
        mob.setYRot((float) (Math.atan2(to.z, to.x) * 180.0 / Math.PI) - 90.0F);
    }
}
