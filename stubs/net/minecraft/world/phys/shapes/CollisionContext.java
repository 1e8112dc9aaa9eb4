/** Stand-in for Minecraft's CollisionContext (not the real class): who a shape is asked for. */
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;
import org.jspecify.annotations.Nullable;

/**
 * The entity (if any) a shape query is made for.
 */
public interface CollisionContext {
    static CollisionContext empty() {
        return EntityCollisionContext.EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return new EntityCollisionContext(entity, false);
    }

    static CollisionContext placementContext(@Nullable Entity entity) {
        return new EntityCollisionContext(entity, true);
    }
}
