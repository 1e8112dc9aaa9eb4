/** Stand-in for Minecraft's ModelFeatureRenderer (not the real class): draws model features; only its crumbling overlay type is used. */
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

/** Model feature drawing (nothing is drawn). */
public class ModelFeatureRenderer {
    /** The block-breaking overlay: progress and the pose it is drawn with. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
