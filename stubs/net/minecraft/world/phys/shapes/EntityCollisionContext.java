/** Stand-in for Minecraft's EntityCollisionContext (not the real class): a context holding an entity. */
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;
import org.jspecify.annotations.Nullable;

/**
 * Collision context for an entity, or for nobody.
 */
public class EntityCollisionContext implements CollisionContext {
    static final EntityCollisionContext EMPTY = new EntityCollisionContext(null, false);

    private final @Nullable Entity entity;
    private final boolean placement;

    EntityCollisionContext(@Nullable Entity entity, boolean placement) {
        this.entity = entity;
        this.placement = placement;
    }

    public @Nullable Entity getEntity() {
        return entity;
    }

    public boolean isPlacement() {
        return placement;
    }
}
