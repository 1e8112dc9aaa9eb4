package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.render.HeatHaze;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.common.component.CircleColor;
import com.ralvivio.v1.common.projectile.CircleProjectileEntity;

import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * The flying bolt: three spinning rings oriented along its flight, and a camera-facing core
 * and halo tinted by the colour's {@link CircleColor#glowRgbAt(float)} pulse, turning faster
 * at higher spin speed.
 *
 * <p>ECLIPSE_OBSIDIAN inverts the look: dark rings and a dark core on their own ordered
 * layers, edged by a violet rim and a dim violet halo.
 */
public final class CircleProjectileRenderer
        extends EntityRenderer<CircleProjectileEntity, CircleProjectileRenderer.State> {
    /** Cap on the drawn ring radius. */
    public static final float MAX_VISUAL_RADIUS = 2f;
    /** The violet rim and halo colour of the ECLIPSE bolt. */
    public static final int ECLIPSE_RIM = 0x7B3FE4;

    /** The ECLIPSE bolt's two render layers: the dark rings and core, and the rim above them. */
    static final int ECLIPSE_BODY = 1;
    /**
     * Layer order values for submitNodeCollector.order; the rim layer (2) is numbered above the
     * body layer (1).
     */
    static final int ECLIPSE_LINE = 2;

    /**
     * Frame snapshot filled by extractRenderState, so submit does not touch the entity.
     */
    public static final class State extends EntityRenderState {
        public float time;
        public int rgb;
        public boolean dark;
        public float radius;
        public float spin;
        public float yaw;
        public float pitch;
    }

    public CircleProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(CircleProjectileEntity projectile,
                                   State state, float partialTick) {
        super.extractRenderState(projectile, state, partialTick);
        CircleColor color = projectile.color();
        state.time = projectile.tickCount + partialTick;
        state.rgb = color.glowRgbAt(state.time);
        state.dark = color == CircleColor.ECLIPSE_OBSIDIAN;
        // Clamped so a large ring radius in the projectile data cannot draw past 2 blocks.
        state.radius = Math.min(projectile.data().ringRadius(), MAX_VISUAL_RADIUS);
        state.spin = projectile.data().spinSpeed();
        state.yaw = projectile.getYRot(partialTick);
        state.pitch = projectile.getXRot(partialTick);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        float time = state.time;
        // Radians of turn: (0.35 + spin) turns per second at 20 ticks per second, e.g. spin 0.65
        // gives one turn every 20 ticks.
        float turn = time * (0.35f + state.spin) * 6.2831855f / 20f;
        float r = state.radius;

        // ECLIPSE draws its rings dark, on the body layer.
        RenderType ring = state.dark ? OukaRenderTypes.RING_SHADE : OukaRenderTypes.RING_GLOW;
        // ECLIPSE uses a near-black body at 0.92 alpha in place of the full-alpha glow colour.
        int body = state.dark
                ? CircleQuads.argb(0x1A1A24, 0.92f) : CircleQuads.argb(state.rgb, 1f);
        // Only ECLIPSE rings go to an ordered layer; the others use the default collector.
        OrderedSubmitNodeCollector rings = state.dark
                ? submitNodeCollector.order(ECLIPSE_BODY) : submitNodeCollector;

        // ---- rings, oriented along the flight direction -----------------------
        poseStack.pushPose();
        poseStack.translate(0f, 0.25f, 0f);
        // Yaw first and then negated pitch, so the ring normal lines up with the flight direction.
        poseStack.rotate(Axis.YP.rotationDegrees(state.yaw));
        poseStack.rotate(Axis.XP.rotationDegrees(-state.pitch));
        rings.submitCustomGeometry(poseStack, ring,
                (pose, consumer) -> CircleQuads.quad(pose, consumer, r, turn, body));
        // The inner pushes build on the flight pose; each pop goes back to it for the next ring.
        poseStack.pushPose();
        // The second ring is tilted about 60° (1.05 rad) about X and turns against the first at
        // 1.35× speed.
        poseStack.rotate(Axis.XP.rotation(1.05f));
        rings.submitCustomGeometry(poseStack, ring,
                (pose, consumer) -> CircleQuads.quad(pose, consumer, r * 0.8f, -turn * 1.35f, body));
        poseStack.popPose();
        poseStack.pushPose();
        // The third ring is tilted about Y instead, and is smaller and faster at 1.8×.
        poseStack.rotate(Axis.YP.rotation(1.05f));
        rings.submitCustomGeometry(poseStack, ring,
                (pose, consumer) -> CircleQuads.quad(pose, consumer, r * 0.62f, turn * 1.8f, body));
        poseStack.popPose();

        // The ECLIPSE rim, on its own layer above the dark rings.
        if (state.dark) {
            // Drawn at 1.08× radius on the later layer, so the violet edge sits outside and above
            // the dark ring.
            submitNodeCollector.order(ECLIPSE_LINE)
                    .submitCustomGeometry(poseStack, OukaRenderTypes.RING_GLOW,
                            (pose, consumer) -> CircleQuads.quad(pose, consumer, r * 1.08f, turn,
                                    CircleQuads.argb(ECLIPSE_RIM, 0.85f)));
        }
        // Pops the flight pose before the camera-facing pass, which uses its own orientation.
        poseStack.popPose();

        // The halo + core face the camera. ECLIPSE swaps the bright core for a dark disk.
        poseStack.pushPose();
        poseStack.translate(0f, 0.25f, 0f);
        // Camera orientation makes the core and halo quads always face the viewer.
        poseStack.rotate(cameraRenderState.orientation);
        if (state.dark) {
            // A dim violet halo behind the disk gives its silhouette a violet edge.
            submitNodeCollector.submitCustomGeometry(poseStack, OukaRenderTypes.HALO_GLOW,
                    (pose, consumer) -> CircleQuads.quad(pose, consumer, r * 1.9f, 0f,
                            CircleQuads.argb(ECLIPSE_RIM, 0.55f)));
            // The dark core goes on the body layer; the halo before it uses the default collector.
            submitNodeCollector.order(ECLIPSE_BODY)
                    .submitCustomGeometry(poseStack, OukaRenderTypes.CORE_SHADE,
                            (pose, consumer) -> CircleQuads.quad(pose, consumer, r * 0.42f, 0f,
                                    CircleQuads.argb(0x05050A, 0.95f)));
        } else {
            // A near-white core inside a halo of the colour's hue.
            int core = CircleQuads.argb(mixWithWhite(state.rgb, 0.55f), 1f);
            submitNodeCollector.submitCustomGeometry(poseStack, OukaRenderTypes.CORE_GLOW,
                    (pose, consumer) -> CircleQuads.quad(pose, consumer, r * 0.42f, 0f, core));
            submitNodeCollector.submitCustomGeometry(poseStack, OukaRenderTypes.HALO_GLOW,
                    (pose, consumer) -> CircleQuads.quad(pose, consumer, r * 1.9f, 0f,
                            CircleQuads.argb(state.rgb, 0.7f)));
        }
        poseStack.popPose();

        // Heat shimmer around the bolt.
        if (cameraRenderState.pos != null) {
            // Positions are camera-relative, and y matches the 0.25 lift used for the quads.
            HeatHaze.add(cameraRenderState, state.x - cameraRenderState.pos.x,
                    state.y + 0.25 - cameraRenderState.pos.y, state.z - cameraRenderState.pos.z,
                    r * 1.4f);
        }
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);
    }

    /** Blends toward white by the fraction {@code white}. */
    static int mixWithWhite(int rgb, float white) {
        // Each channel moves toward 255 by the fraction, e.g. r 100 at 0.55 gives 100 + 155·0.55 ≈
        // 185.
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        r = Math.round(r + (255 - r) * white);
        g = Math.round(g + (255 - g) * white);
        b = Math.round(b + (255 - b) * white);
        // Any alpha in the input is dropped; the result has only RGB.
        return r << 16 | g << 8 | b;
    }

}
