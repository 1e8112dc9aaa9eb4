/** Stand-in for Minecraft's Frustum (not the real class): a view frustum; no view volume is kept, so every box is visible. */
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** The view frustum. */
public class Frustum {
    /** Whether the box can be seen; no view volume is kept, so every box is. */
    public boolean isVisible(AABB box) {
        return true;
    }
}
