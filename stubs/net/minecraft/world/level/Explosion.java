/** Stand-in for Minecraft's Explosion (not the real class): what an entity or block learns about an explosion. */
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * An explosion: centre, radius and source.
 */
public interface Explosion {
    Vec3 center();

    float radius();

    @Nullable Entity getDirectSourceEntity();
}
