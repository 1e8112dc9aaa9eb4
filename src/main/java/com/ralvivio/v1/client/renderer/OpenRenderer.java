/*
 * Draws the Open entity as one glowing ring quad on the RING_GLOW render type, placed 0.9 above
 * the entity origin. extractRenderState copies the yaw and pitch, interpolated with the partial
 * tick, into State, and submit uses those angles to turn the ring.
 */
package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.limitless.entity.OpenEntity;

import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Draws the Open as a single stand-in ring on the {@code RING_GLOW} pass, raised to body
 * height and turned to the entity's yaw and pitch.
 */
public final class OpenRenderer extends EntityRenderer<OpenEntity, OpenRenderer.State> {

    /**
     * Holds the per-frame rotation angles in degrees, filled by extractRenderState and read by
     * submit.
     */
    public static final class State extends EntityRenderState {
        public float yaw;
        public float pitch;
    }

    /** Colour of the stand-in ring. */
    static final int STAND_IN_RGB = 0xFF9A3C;

    /** Radius of the stand-in ring. */
    static final float STAND_IN_RADIUS = 1.2F;

    public OpenRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A shadow radius of zero means no ground shadow is drawn under the ring.
        this.shadowRadius = 0.0F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(OpenEntity open, State state, float partial) {
        super.extractRenderState(open, state, partial);
        // Both angles are interpolated with the partial tick, so the ring turns smoothly between
        // ticks.
        state.yaw = open.getYRot(partial);
        state.pitch = open.getXRot(partial);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes,
                       CameraRenderState camera) {
        RenderType ring = OukaRenderTypes.RING_GLOW;
        int argb = CircleQuads.argb(STAND_IN_RGB, 0.9F);
        OrderedSubmitNodeCollector rings = nodes;
        // The push and pop keep the lift and rotation limited to the ring.
        pose.pushPose();
        pose.translate(0.0F, 0.9F, 0.0F);
        pose.rotate(Axis.YP.rotationDegrees(state.yaw));
        // Yaw is applied first, then the negated pitch around the X axis, so the ring tilts within
        // its already-yawed frame.
        pose.rotate(Axis.XP.rotationDegrees(-state.pitch));
        rings.submitCustomGeometry(pose, ring,
                (p, c) -> CircleQuads.quad(p, c, STAND_IN_RADIUS, 0f, argb));
        // The pose is restored before the base submit, so anything the base class draws uses the
        // untransformed pose.
        pose.popPose();
        super.submit(state, pose, nodes, camera);
    }
}
