/** Stand-in for Minecraft's HitResult (not the real class): where a ray hit and what kind of hit it was. */
package net.minecraft.world.phys;

/**
 * Base of ray hit results.
 */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    /** Kind of hit. */
    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
