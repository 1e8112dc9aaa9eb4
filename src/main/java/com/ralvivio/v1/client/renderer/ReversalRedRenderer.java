/*
 * Draws the Reversal Red orb as two nested coloured spheres. extractRenderState copies the
 * entity's red scale into State, clamped between 0.03 and MAXIMUM_SCALE. submit then lifts the
 * pose to CENTRE_HEIGHT and queues an inner sphere at half that radius and an outer one at the
 * full radius, both in HOLLOW_PURPLE, each built quad by quad through sphere and vertex.
 */
package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.limitless.entity.ReversalRedEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;

/**
 * The visible Reversal Red orb: a white-hot core inside a red shell, sized by the entity's red scale
 * and centred {@link ReversalRedEntity#CENTRE_HEIGHT} above its feet, in the translucent pass Hollow
 * Purple uses.
 */
public final class ReversalRedRenderer extends EntityRenderer<ReversalRedEntity, ReversalRedRenderer.State> {
    /**
     * Sixteen latitude bands times 32 longitude columns give 512 quads, so 2048 vertices per
     * sphere and 4096 per orb.
     */
    private static final int LATITUDES = 16;
    private static final int LONGITUDES = 32;

    public static final class State extends EntityRenderState {
        /**
         * The clamped red scale, used directly as the outer sphere's radius.
         */
        public float scale;
    }

    public ReversalRedRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow is cast under the orb.
        this.shadowRadius = 0;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ReversalRedEntity red, State state, float partialTick) {
        super.extractRenderState(red, state, partialTick);
        // The lower bound of 0.03 keeps the spheres from collapsing to a point, and the upper
        // bound caps the radius at MAXIMUM_SCALE.
        state.scale = Mth.clamp(red.getRedScale(), 0.03F, ReversalRedEntity.MAXIMUM_SCALE);
    }

    @Override
    public boolean shouldRender(ReversalRedEntity red, Frustum frustum, double camX, double camY, double camZ, float partialTick) {
        // The shell reaches past the entity's box, so it is never culled.
        return true;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        float radius = state.scale;
        // The translate sits inside a push and pop, so both spheres share one centre and
        // super.submit below draws with the unshifted pose.
        pose.pushPose();
        pose.translate(0.0D, ReversalRedEntity.CENTRE_HEIGHT, 0.0D);
        // In ARGB the core's alpha byte is 0xE6 (230 of 255) and the shell's is 0x78 (120), so the
        // denser core shows through the thinner shell around it.
        nodes.submitCustomGeometry(pose, OukaRenderTypes.HOLLOW_PURPLE,
                (PoseStack.Pose p, VertexConsumer c) -> sphere(p, c, radius * 0.5F, 0xE6FFF0EB));
        nodes.submitCustomGeometry(pose, OukaRenderTypes.HOLLOW_PURPLE,
                (PoseStack.Pose p, VertexConsumer c) -> sphere(p, c, radius, 0x78FF2418));
        pose.popPose();
        super.submit(state, pose, nodes, camera);
    }

    /** A latitude-longitude sphere of quads in one ARGB colour. */
    private static void sphere(PoseStack.Pose pose, VertexConsumer consumer, float radius, int argb) {
        // Corners go (la, lo), (la, lo+1), (la+1, lo+1), (la+1, lo). At the last column lo+1
        // equals LONGITUDES, where phi is two pi, which closes the seam onto the phi of zero.
        for (int la = 0; la < LATITUDES; la++) {
            for (int lo = 0; lo < LONGITUDES; lo++) {
                vertex(pose, consumer, radius, la, lo, argb);
                vertex(pose, consumer, radius, la, lo + 1, argb);
                vertex(pose, consumer, radius, la + 1, lo + 1, argb);
                vertex(pose, consumer, radius, la + 1, lo, argb);
            }
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, float radius, int la, int lo, int argb) {
        // theta runs from minus half pi at la 0 (bottom pole) to plus half pi at la 16 (top pole);
        // la 8 gives 0, the equator.
        float theta = -Mth.HALF_PI + Mth.PI * la / LATITUDES;
        float phi = Mth.TWO_PI * lo / LONGITUDES;
        // At either pole cos(theta) is 0, so every vertex of that row lands on (0, plus or minus
        // radius, 0) and the polar quads draw as triangles.
        consumer.addVertex(pose, Mth.cos(phi) * Mth.cos(theta) * radius, Mth.sin(theta) * radius,
                Mth.sin(phi) * Mth.cos(theta) * radius).setColor(argb);
    }
}
