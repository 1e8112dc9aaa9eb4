/*
 * Draws the dismantle entity as one glowing ring quad. extractRenderState copies the entity's
 * interpolated yaw and pitch into a custom State. submit then uses those angles to orient the ring
 * 0.9 blocks above the entity origin and hands the quad to the collector with the RING_GLOW render
 * type. The base submit runs last.
 */
package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.limitless.entity.DismantleEntity;

import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Renderer for the {@link DismantleEntity}: draws a single glowing ring, oriented to the entity's yaw and pitch.
 */
public final class DismantleRenderer extends EntityRenderer<DismantleEntity, DismantleRenderer.State> {

    /** Radius of the ring. */
    static final float STAND_IN_RADIUS = 1.6f;
    /** Colour of the ring. */
    static final int STAND_IN_RGB = 0xBFE8FF;

    /**
     * Per-frame snapshot of the entity's rotation in degrees, filled by extractRenderState.
     */
    public static final class State extends EntityRenderState {
        public float yaw;
        public float pitch;
    }

    public DismantleRenderer(EntityRendererProvider.Context context) {
        super(context);
        // no shadow
        this.shadowRadius = 0.0f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(DismantleEntity dismantle, State state, float partialTick) {
        super.extractRenderState(dismantle, state, partialTick);
        // Both angles are read at partialTick, so the ring turns smoothly between ticks.
        state.yaw = dismantle.getYRot(partialTick);
        state.pitch = dismantle.getXRot(partialTick);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        RenderType glow = OukaRenderTypes.RING_GLOW;
        // Computed once, before the geometry callback, so the lambda only captures the packed
        // colour.
        int argb = CircleQuads.argb(STAND_IN_RGB, 0.9f);
        OrderedSubmitNodeCollector nodes = collector;
        // The push/pop pair keeps the lift and rotations out of the pose later passed to
        // super.submit.
        pose.pushPose();
        pose.translate(0.0f, 0.9f, 0.0f);
        // face where the entity points
        pose.rotate(Axis.YP.rotationDegrees(state.yaw));
        // Pitch is negated and applied after yaw, so the ring tilts within the yaw-turned frame.
        pose.rotate(Axis.XP.rotationDegrees(-state.pitch));
        nodes.submitCustomGeometry(pose, glow, (p, consumer) ->
                CircleQuads.quad(p, consumer, STAND_IN_RADIUS, 0.0f, argb));
        pose.popPose();
        super.submit(state, pose, collector, camera);
    }
}
