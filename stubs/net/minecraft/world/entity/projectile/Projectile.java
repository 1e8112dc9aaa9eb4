/** Stand-in for Minecraft's Projectile (not the real class): an entity with an owner, shot with a velocity. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** A shot entity that remembers its owner. */
public abstract class Projectile extends Entity {
    private @Nullable EntityReference<Entity> owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner == null ? null : EntityReference.of(owner);
    }

    public @Nullable Entity getOwner() {
        return owner == null ? null : owner.getEntity();
    }

    /** Whether the projectile may hit the entity: alive, pickable and not its own mount. */
    protected boolean canHitEntity(Entity entity) {
        if (!entity.canBeHitByProjectile()) {
            return false;
        }
        Entity shooter = getOwner();
        // Minecraft excludes anything sharing the owner's vehicle, and only until the projectile
        // has left its owner.
        return shooter == null || !shooter.isPassenger() || shooter.getVehicle() != entity;
    }

    /** Sets the velocity along the direction with the speed (no spread in the stand-in). */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize().scale(velocity);
        setDeltaMovement(motion);
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        setYRot((float) (Math.atan2(motion.x, motion.z) * 180.0 / Math.PI));
        setXRot((float) (Math.atan2(motion.y, horizontal) * 180.0 / Math.PI));
        yRotO = getYRot();
        xRotO = getXRot();
    }
}
