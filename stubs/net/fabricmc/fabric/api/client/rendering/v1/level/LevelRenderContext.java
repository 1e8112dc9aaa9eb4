/**
 * Stand-in for Fabric's level render context (not the real class): the state, pose stack and submit collector of
 * one level frame, as the renderer stand-in makes them with of.
 */
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

/**
 * Stand-in for Fabric's level render context (not the real class): the state, pose stack and submit collector of one
 * level frame, as the renderer stand-in makes them with {@link #of}.
 */
public interface LevelRenderContext extends AbstractLevelRenderContext {
    /** The pose stack of the frame. */
    PoseStack poseStack();

    /** A context holding the given parts. */
    static LevelRenderContext of(LevelRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        return new LevelRenderContext() {
            @Override
            public LevelRenderState levelState() {
                return state;
            }

            @Override
            public SubmitNodeCollector submitNodeCollector() {
                return collector;
            }

            @Override
            public PoseStack poseStack() {
                return poseStack;
            }
        };
    }
}
