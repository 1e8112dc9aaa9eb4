/** Stand-in for Minecraft's SubmitNodeCollector (not the real class): collects the geometry renderers submit in a frame; geometry is built into a vertex sink that keeps nothing. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

/** Takes draw submissions; {@link #order(int)} gives a collector for one draw order. */
public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    OrderedSubmitNodeCollector order(int order);

    /** Builds custom geometry for a pose into a vertex consumer. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer consumer);
    }
}
