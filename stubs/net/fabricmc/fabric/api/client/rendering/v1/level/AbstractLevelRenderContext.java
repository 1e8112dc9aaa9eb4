/** Stand-in for Fabric's level render context base (not the real class): what every level render event hands over. */
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

/** Stand-in for Fabric's level render context base (not the real class): what every level render event hands over. */
public interface AbstractLevelRenderContext {
    /** The level's extracted render state (camera, partial tick). */
    LevelRenderState levelState();

    /** Where draw calls are submitted. */
    SubmitNodeCollector submitNodeCollector();
}
