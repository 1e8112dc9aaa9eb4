package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.model.FissionCoreModel;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.industry.fission.FissionCoreBlock;
import com.ralvivio.v1.industry.fission.FissionCoreBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;

/**
 * Renderer for the fission core. Every frame the {@linkplain Scene scene} is
 * copied off the block entity (plus the facing it stands on): the control rods
 * slide with their withdrawal, the temperature needle, alarm lamp and flow
 * wheel turn, and the run, alarm and scram lamps light up.
 *
 * <p>On top of the model it draws:
 * <ul>
 *   <li>the translucent {@linkplain OukaRenderTypes#POOL_WATER pool water}, and</li>
 *   <li>while the core glows, the {@linkplain OukaRenderTypes#CHERENKOV Cherenkov
 *       light}, faded with the glow.</li>
 * </ul>
 */
public class FissionCoreRenderer extends GeoBlockRenderer<FissionCoreBlockEntity, BlockEntityRenderState> {

    public static final int VIEW_DISTANCE = 128;

    /** Everything a frame needs, copied off the block entity at capture time. */
    public record Scene(float glow, float withdrawn, float needle,
                        float lamp, float wheel,
                        boolean running, boolean alarm, boolean scram,
                        Direction facing) {}

    public static final DataTicket<Scene> SCENE = DataTicket.create("ouka_fission_scene", Scene.class);

    /**
     * Fallback pose when no scene was captured: rods fully in, needle at -120 degrees, all lamps
     * dark, facing north.
     */
    private static final Scene REST = new Scene(0f, 0f, -120f, 0f, 0f, false, false, false, Direction.NORTH);

    /** Blue Cherenkov light. */
    static final int CHERENKOV_RGB = 0x4FB6FF;

    static final double SHEET_MARGIN = 2.0;
    static final double SHEET_ABOVE = 6.0;
    /** Sides of the pool's polygon. */
    static final int SEGMENTS = 16;

    /** Blue of the pool water. */
    static final int POOL_RGB = 0x2C6E9E;
    /** Half-transparent water. */
    static final float POOL_ALPHA = 0.50f;
    static final double POOL_INSET = 0.3;
    /** Height of the pool's bottom edge. */
    static final double POOL_BOTTOM = 8.4;

    public FissionCoreRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new FissionCoreModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(FissionCoreBlockEntity core, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(core, related, state, partialTick);
        // Everything is read here at capture time, with partialTick applied, so the bone updater
        // and submit never touch the block entity.
        state.addGeckolibData(SCENE, new Scene(
                core.glow(partialTick),
                core.withdrawn(partialTick), core.needleAngle(partialTick),
                core.lampAngle(partialTick), core.wheelAngle(partialTick),
                core.running(), core.alarm(), core.scrammed(),
                core.getBlockState().getValue(FissionCoreBlock.FACING)));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // A missing scene falls back to REST, so the bones still get a defined pose.
        final Scene s = info.getOrDefaultGeckolibData(SCENE, REST);
        info.addBoneUpdater((pass, bones) -> {
            // Rods rise with their withdrawal.
            bones.ifPresent("control_rods",
                    bone -> bone.setTranslateY((float) (20.0 * s.withdrawn())));

            bones.ifPresent("temp_needle", bone -> bone.setRotZ((float) Math.toRadians(s.needle())));
            bones.ifPresent("alarm_lamp",
                    bone -> bone.setRotY((float) Math.toRadians(s.lamp())).skipRender(!s.alarm()));
            bones.ifPresent("flow_wheel", bone -> bone.setRotZ((float) Math.toRadians(s.wheel())));

            // Run lights while running, alarm while alarmed but not scrammed,
            // scram while scrammed.
            bones.ifPresent("lamp_run", bone -> bone.skipRender(!s.running()));
            // A scram hides the alarm lamp even while the alarm flag stays set, so the alarm and
            // scram lamps never show together.
            bones.ifPresent("lamp_alarm", bone -> bone.skipRender(!s.alarm() || s.scram()));
            bones.ifPresent("lamp_scram", bone -> bone.skipRender(!s.scram()));
        });
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, pose, collector, camera);
        Scene scene = state.getGeckolibData(SCENE);
        // With no captured scene there is no facing or glow to draw from, so only the model is
        // drawn.
        if (scene == null) return;

        pose.pushPose();
        // Pivot on the block centre, turn to the facing and scale to sixteenths, so the geometry
        // below is given in model pixels.
        pose.translate(0.5f, 0f, 0.5f);
        // Facing south (yRot 0) gives a 180 degree turn and facing north (yRot 180) gives none.
        pose.rotateDegrees(Axis.YP, 180f - scene.facing().toYRot());
        pose.scale(1f / 16f, 1f / 16f, 1f / 16f);
        // Water first, glow over the top: both translucent, submitted in order.
        collector.submitCustomGeometry(pose, OukaRenderTypes.POOL_WATER,
                FissionCoreRenderer::drawPool);
        // A glow under 0.01 would give an alpha of about 2 or less, so the glow pass is skipped.
        if (scene.glow() >= 0.01f) {
            collector.submitCustomGeometry(pose, OukaRenderTypes.CHERENKOV,
                    (p, consumer) -> drawGlow(p, consumer, scene.glow()));
        }
        pose.popPose();
    }

    /**
     * The pool water: the walls of a {@link #SEGMENTS}-sided tube from
     * {@link #POOL_BOTTOM} up to the surface, and the surface as a fan from
     * the centre.
     */
    static void drawPool(PoseStack.Pose p, VertexConsumer consumer) {
        // An alpha of 0.5 rounds to 128, which lands in the top byte above the RGB.
        final int colour = (Math.round(POOL_ALPHA * 255) << 24) | POOL_RGB;

        // Radius to the corners, so the flat sides sit at 28.2.
        double radius = 28.2 / Math.cos(Math.PI / SEGMENTS);
        // The tube runs from 8.4 up to the surface at 61.0.
        double bottom = POOL_BOTTOM, top = 61.0;
        for (int k = 0; k < SEGMENTS; k++) {
            // Each side spans half a step either side of angle k, so side 0 is centred on the +x
            // axis.
            double a0 = Math.PI * 2.0 * (k - 0.5) / SEGMENTS;
            double a1 = Math.PI * 2.0 * (k + 0.5) / SEGMENTS;
            // The wall's u runs from 0 to 1 once around the tube.
            float u0 = k / (float) SEGMENTS, u1 = (k + 1) / (float) SEGMENTS;
            vertex(consumer, p, radius * Math.cos(a0), bottom, radius * Math.sin(a0), u0, 0f, colour);
            vertex(consumer, p, radius * Math.cos(a1), bottom, radius * Math.sin(a1), u1, 0f, colour);
            vertex(consumer, p, radius * Math.cos(a1), top, radius * Math.sin(a1), u1, 1f, colour);
            vertex(consumer, p, radius * Math.cos(a0), top, radius * Math.sin(a0), u0, 1f, colour);
        }
        for (int k = 0; k < SEGMENTS; k++) {
            double a0 = Math.PI * 2.0 * (k - 0.5) / SEGMENTS;
            double a1 = Math.PI * 2.0 * (k + 0.5) / SEGMENTS;
            // The centre is emitted twice, so each quad in the surface fan collapses to a
            // triangle.
            vertex(consumer, p, 0, top, 0, 0.5f + 2.0f, 0.5f, colour);
            vertex(consumer, p, 0, top, 0, 0.5f + 2.0f, 0.5f, colour);
            // The surface u is offset by 2 into another texture region, with the disc mapped onto
            // a unit circle around (2.5, 0.5).
            vertex(consumer, p, radius * Math.cos(a1), top, radius * Math.sin(a1),
                    (float) (0.5f + 2.0 + 0.5 * Math.cos(a1)), (float) (0.5f + 0.5 * Math.sin(a1)), colour);
            vertex(consumer, p, radius * Math.cos(a0), top, radius * Math.sin(a0),
                    (float) (0.5f + 2.0 + 0.5 * Math.cos(a0)), (float) (0.5f + 0.5 * Math.sin(a0)), colour);
        }
    }

    /**
     * The Cherenkov light, faded with {@code glow}:
     *
     * <ul>
     *   <li>a 3x3 lattice of crossed vertical sheets,</li>
     *   <li>a faint square just under the water surface, and</li>
     *   <li>windows on every other side of the {@link #SEGMENTS}-sided ring.</li>
     * </ul>
     */
    static void drawGlow(PoseStack.Pose p, VertexConsumer consumer, float glow) {
        double pitch = 12.0;
        double half = 5.0;
        double bottom = 8.3, top = 40.0;
        // The sheets are drawn at 90% of the glow's alpha, the surface square at 55% and the
        // windows at 75%.
        int sheet = colour(glow * 0.9f);
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                // The cells sit 12 apart on a 3x3 grid, centred on 0 and spanning -12 to 12, each
                // sheet 10 wide.
                double x = i * pitch, z = j * pitch;
                // Two crossed faces per cell.
                quad(consumer, p, x - half, z, x + half, z, bottom, top, 0f, 1f, sheet);
                quad(consumer, p, x, z - half, x, z + half, bottom, top, 0f, 1f, sheet);
            }
        }
        // The square sits at 60.5, just below the pool's surface at 61.0.
        double h = 60.5, r = 28.5;
        int face = colour(glow * 0.55f);
        vertex(consumer, p, -r, h, -r, 2.0f, 0.0f, face);
        vertex(consumer, p, r, h, -r, 3.0f, 0.0f, face);
        vertex(consumer, p, r, h, r, 3.0f, 1.0f, face);
        vertex(consumer, p, -r, h, r, 2.0f, 1.0f, face);
        double ductR = 30.0;
        // With 16 sides this is 30 * tan(11.25 degrees), about 5.97, so one window is about 11.9
        // wide.
        double tan = ductR * Math.tan(Math.PI / SEGMENTS);  // half the width of one side
        int window = colour(glow * 0.75f);
        // Odd k only, so windows go on every other side, 8 in all.
        for (int k = 1; k < SEGMENTS; k += 2) {
            double a = Math.PI * 2.0 * k / SEGMENTS;
            // Centre of the side, and the tangent along it.
            double ox = ductR * Math.cos(a), oz = ductR * Math.sin(a);
            // The unit tangent is perpendicular to the radius at angle a.
            double tx = -Math.sin(a), tz = Math.cos(a);
            quad(consumer, p,
                    ox - tx * tan, oz - tz * tan, ox + tx * tan, oz + tz * tan,
                    30.2, 48.0, 2f, 3f, window);
        }
    }

    /** A vertical quad from (x0, z0) to (x1, z1), between heights y0 and y1. */
    private static void quad(VertexConsumer consumer, PoseStack.Pose p,
                             double x0, double z0, double x1, double z1,
                             double y0, double y1, float u0, float u1, int colour) {
        vertex(consumer, p, x0, y0, z0, u0, 0f, colour);
        vertex(consumer, p, x1, y0, z1, u1, 0f, colour);
        vertex(consumer, p, x1, y1, z1, u1, 1f, colour);
        vertex(consumer, p, x0, y1, z0, u0, 1f, colour);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose p,
                               double x, double y, double z, float u, float v, int colour) {
        consumer.addVertex(p, (float) x, (float) y, (float) z)
                .setUv(u, v)
                .setColor(colour);
    }

    /** ARGB with a {@code strength}-scaled alpha. */
    static int colour(float strength) {
        // The strength is clamped to 0..1 before scaling, so the alpha can never spill out of the
        // top byte.
        int a = Math.round(Math.clamp(strength, 0f, 1f) * 255f);
        return (a << 24) | CHERENKOV_RGB;
    }

    /**
     * This renderer draws geometry that reaches well past the block, so it keeps rendering when
     * the block itself is off screen.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
