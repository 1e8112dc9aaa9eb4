package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.common.component.CircleColor;
import com.ralvivio.v1.common.projectile.CircleImpactEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Renders the {@link CircleImpactEntity} effects: a shockwave ring that fades out over its
 * first 10 ticks, plus colour-specific extras:
 *
 * <ul>
 *   <li><b>CRIMSON_BLOOM</b> — two crossed flame columns that spin and fade over 20 ticks</li>
 *   <li><b>VOID_VIOLET</b> — a violet ring that turns and shrinks over 40 ticks</li>
 *   <li><b>PRISMATIC_CHROMA</b> — both, in the colour's own glow hue</li>
 * </ul>
 */
public final class CircleImpactRenderer
        extends EntityRenderer<CircleImpactEntity, CircleImpactRenderer.State> {
    /** Lift of the shockwave ring above the entity's position. */
    public static final float LIFT = 0.15f;

    /**
     * Frame snapshot taken in extractRenderState; submit reads only this, never the entity.
     */
    public static final class State extends EntityRenderState {
        public float age;
        public int rgb;
        /**
         * Default colour until the first extract, so submit never sees a null colour.
         */
        public CircleColor color = CircleColor.SAKURA_PINK;
        public float maxRadius;
    }

    public CircleImpactRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius means no shadow is drawn under the effect.
        this.shadowRadius = 0f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    // Never view-culled: the effects reach well past the entity's own box.
    @Override
    protected boolean affectedByCulling(CircleImpactEntity impact) {
        return false;
    }

    @Override
    public void extractRenderState(CircleImpactEntity impact, State state, float partialTick) {
        super.extractRenderState(impact, state, partialTick);
        // Fractional age in ticks, e.g. tick 7 at partialTick 0.5 gives 7.5, so every fade below
        // runs smoothly.
        state.age = impact.tickCount + partialTick;
        state.color = impact.color();
        // The glow hue is sampled at this age, so PRISMATIC extras change colour over time.
        state.rgb = impact.color().glowRgbAt(state.age);
        state.maxRadius = impact.maxRadius();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        // Shockwave ring: grows along CircleImpactEntity.ringRadius and fades out over 10 ticks.
        float t = state.age / 10f;
        // t runs from 0 to 1 over ages 0 to 10, and after that the ring is skipped.
        if (t <= 1f) {
            float radius = (float) CircleImpactEntity.ringRadius(state.maxRadius, state.age);
            // Alpha 1 − t² holds near full early and then drops fast, e.g. t = 0.5 gives 0.75.
            int argb = CircleQuads.argb(state.rgb, 1f - t * t);
            poseStack.pushPose();
            poseStack.translate(0f, LIFT, 0f);
            poseStack.rotate(Axis.XP.rotationDegrees(90f));   // lay the quad into the XZ plane
            submitNodeCollector.submitCustomGeometry(poseStack, OukaRenderTypes.SHOCKWAVE_GLOW,
                    (pose, consumer) -> CircleQuads.quad(pose, consumer, radius, 0f, argb));
            poseStack.popPose();
        }

        // CRIMSON_BLOOM: additive flame columns that spin and burn out over 20 ticks.
        CircleColor color = state.color;
        if ((color == CircleColor.CRIMSON_BLOOM || color == CircleColor.PRISMATIC_CHROMA)
                && state.age <= 20f) {
            // Fade goes linearly from 1 at age 0 to 0 at age 20, e.g. age 10 gives 0.45 alpha
            // after the 0.9 factor.
            float fade = 1f - state.age / 20f;
            int fire = CircleQuads.argb(color == CircleColor.CRIMSON_BLOOM
                    ? 0xFF1E44 : state.rgb, 0.9f * fade);
            float width = 3f;
            float height = 4f;
            // Two crossed columns, spun over time, so the flames read from every side.
            for (int i = 0; i < 2; i++) {
                poseStack.pushPose();
                // The two columns sit 90° apart and turn 9° per tick, so at 20 ticks each has
                // turned 180°.
                poseStack.rotate(Axis.YP.rotationDegrees(45f + 90f * i + state.age * 9f));
                submitNodeCollector.submitCustomGeometry(poseStack, OukaRenderTypes.HALO_GLOW,
                        (pose, consumer) -> CircleQuads.column(pose, consumer, width, height, fire));
                poseStack.popPose();
            }
        }

        // VOID_VIOLET: a violet ring that turns and shrinks away over 40 ticks.
        if ((color == CircleColor.VOID_VIOLET || color == CircleColor.PRISMATIC_CHROMA)
                && state.age <= 40f) {
            // At age 20 the ring is half size (3) with a −9 rad turn; at 40 it has shrunk to
            // nothing.
            float left = 1f - state.age / 40f;
            float size = 6f * left;
            int violet = CircleQuads.argb(color == CircleColor.VOID_VIOLET
                    ? 0x8A2BE2 : state.rgb, 0.8f);
            poseStack.pushPose();
            poseStack.translate(0f, 0.75f, 0f);
            poseStack.rotate(Axis.XP.rotationDegrees(90f));
            submitNodeCollector.submitCustomGeometry(poseStack, OukaRenderTypes.RING_GLOW,
                    (pose, consumer) -> CircleQuads.quad(pose, consumer, size, -state.age * 0.45f, violet));
            poseStack.popPose();
        }

        // Called last, so the base renderer's own output such as the name tag still gets drawn.
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);
    }

}
