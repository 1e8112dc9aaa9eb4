package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.model.BioReactorModel;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.industry.bioreactor.BioReactorBlock;
import com.ralvivio.v1.industry.bioreactor.BioReactorBlockEntity;
import com.ralvivio.v1.industry.bioreactor.CultureBatch;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;

/**
 * The cultivation vat's renderer: the stirrer and the progress needle are posed from the block
 * entity, and the culture liquid and the glass around it are drawn in code as cylinders.
 *
 * <p>The liquid is a side wall from the floor to the surface plus a flat disc on top. Its alpha
 * follows the batch's turbidity and its colour is the batch tint.</p>
 */
public class BioReactorRenderer extends GeoBlockRenderer<BioReactorBlockEntity, BlockEntityRenderState> {
    /**
     * Distance in blocks within which the vat is still rendered; returned by getViewDistance.
     */
    public static final int VIEW_DISTANCE = 96;

    /** Facet count of the liquid and glass cylinders. */
    static final int SIDES = 16;

    /**
     * Glass radius in model units (sixteenths of a block), wider than the liquid's radius of 12.4
     * so the glass stays outside it.
     */
    static final double GLASS_R = 13.1;

    /**
     * Glass floor, just below the liquid's floor at 9.2.
     */
    static final double GLASS_BOTTOM = 9.1;

    /**
     * Glass rim, above the liquid's surface at 38.4.
     */
    static final double GLASS_TOP = 39.6;

    /** Glass colour, ARGB, mostly transparent. */
    static final int GLASS = 0x22D8F0FF;

    /** The values captured from the vat for one frame. */
    public record Scene(double stir, float needle, boolean filled, double turbidity, int tint, Direction facing) {}

    /**
     * Carries the captured Scene from capture to posing and submit; both read it by this ticket.
     */
    public static final DataTicket<Scene> SCENE = DataTicket.create("ouka_bioreactor_scene", Scene.class);

    /** Scene used when none was captured: stirrer at zero, needle at -120 degrees, empty. */
    private static final Scene REST = new Scene(0, -120f, false, 0, 0xFFFFFF, Direction.NORTH);

    public BioReactorRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new BioReactorModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(BioReactorBlockEntity vat, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(vat, related, state, partialTick);
        // Everything the frame needs is copied here, so posing and submit never touch the block
        // entity.
        state.addGeckolibData(SCENE, new Scene(
                vat.stirAngle(partialTick),
                vat.needleAngle(partialTick),
                vat.filled(),
                CultureBatch.turbidity(vat.progress()),
                vat.tint(),
                vat.getBlockState().getValue(BioReactorBlock.FACING)));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Falls back to REST so the bones still get a defined pose when nothing was captured.
        Scene s = info.getOrDefaultGeckolibData(SCENE, REST);

        // Angles are captured in degrees and written to the bones in radians.
        info.addBoneUpdater((pass, bones) -> {
            bones.ifPresent("stirrer", bone -> bone.setRotY((float) Math.toRadians(s.stir())));
            bones.ifPresent("progress_needle", bone -> bone.setRotZ((float) Math.toRadians(s.needle())));
        });
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        super.submit(state, pose, collector, camera);
        var scene = state.getGeckolibData(SCENE);
        if (scene == null) return;

        pose.pushPose();
        pose.translate(0.5f, 0, 0.5f);
        // Turns the drawn geometry to match the block's FACING, so the cylinders follow the
        // model's rotation.
        pose.rotateDegrees(Axis.YP, 180 - scene.facing().toYRot());
        // After this, coordinates are in model units: 16 per block, so 9.2 is a little above the
        // block's floor.
        pose.scale(1 / 16f, 1 / 16f, 1 / 16f);

        // The liquid is drawn only when the vat is filled; the glass is drawn either way.
        if (scene.filled()) {
            // Alpha is turbidity clamped to 0..1 and scaled to 0..255, for example 0.5 gives 128
            // (0x80); the tint's own top byte is dropped and replaced by this alpha.
            int colour = Math.round((float) Math.clamp(scene.turbidity(), 0, 1) * 255) << 24 | (scene.tint() & 0xFFFFFF);
            collector.submitCustomGeometry(pose, OukaRenderTypes.CULTURE,
                    (p, buffer) -> drawLiquid(p, buffer, colour));
        }

        // The glass is submitted after the liquid.
        collector.submitCustomGeometry(pose, OukaRenderTypes.SMES_GLASS, BioReactorRenderer::drawGlass);

        // Must match the pushPose above, or later renderers inherit this translate, rotate and
        // scale.
        pose.popPose();
    }

    /** The liquid's body, from y=9.2 to its level at y=38.4, and the disc that is its top. */
    static void drawLiquid(PoseStack.Pose p, VertexConsumer buffer, int colour) {
        // The radius and both heights are fixed, so the liquid is always drawn at the same level
        // whatever the progress.
        final double r = 12.4, y0 = 9.2, y1 = 38.4;

        // Each facet is one quad with its corners in order (bottom a0, bottom a1, top a1, top a0);
        // U runs 0 to 1 around the wall.
        for (int k = 0; k < SIDES; k++) {
            double a0 = Math.TAU * k / SIDES;
            double a1 = Math.TAU * (k + 1) / SIDES;
            float u0 = k / (float) SIDES, u1 = (k + 1) / (float) SIDES;
            vertex(buffer, p, r * Math.cos(a0), y0, r * Math.sin(a0), u0, 0, colour);
            vertex(buffer, p, r * Math.cos(a1), y0, r * Math.sin(a1), u1, 0, colour);
            vertex(buffer, p, r * Math.cos(a1), y1, r * Math.sin(a1), u1, 1, colour);
            vertex(buffer, p, r * Math.cos(a0), y1, r * Math.sin(a0), u0, 1, colour);
        }

        // The top: one quad per facet with two vertices at the centre, so each quad is a triangle.
        for (int k = 0; k < SIDES; k++) {
            double a0 = Math.TAU * k / SIDES;
            double a1 = Math.TAU * (k + 1) / SIDES;
            // The disc's UVs sit in a separate area centred on U 2.5, V 0.5, with radius 0.5,
            // apart from the wall's U range of 0 to 1.
            vertex(buffer, p, 0, y1, 0, 2.5f, 0.5f, colour);
            vertex(buffer, p, 0, y1, 0, 2.5f, 0.5f, colour);
            vertex(buffer, p, r * Math.cos(a1), y1, r * Math.sin(a1),
                    (float) (2.5 + 0.5 * Math.cos(a1)), (float) (0.5 + 0.5 * Math.sin(a1)), colour);
            vertex(buffer, p, r * Math.cos(a0), y1, r * Math.sin(a0),
                    (float) (2.5 + 0.5 * Math.cos(a0)), (float) (0.5 + 0.5 * Math.sin(a0)), colour);
        }
    }

    /** The glass wall: an open cylinder slightly wider and taller than the liquid. */
    static void drawGlass(PoseStack.Pose p, VertexConsumer buffer) {
        // U and V run the other way from the liquid wall: V is 1 at the bottom and 0 at the top.
        for (int k = 0; k < SIDES; k++) {
            double a0 = Math.TAU * k / SIDES;
            double a1 = Math.TAU * (k + 1) / SIDES;
            vertex(buffer, p, GLASS_R * Math.cos(a0), GLASS_BOTTOM, GLASS_R * Math.sin(a0), 0, 1, GLASS);
            vertex(buffer, p, GLASS_R * Math.cos(a1), GLASS_BOTTOM, GLASS_R * Math.sin(a1), 1, 1, GLASS);
            vertex(buffer, p, GLASS_R * Math.cos(a1), GLASS_TOP, GLASS_R * Math.sin(a1), 1, 0, GLASS);
            vertex(buffer, p, GLASS_R * Math.cos(a0), GLASS_TOP, GLASS_R * Math.sin(a0), 0, 0, GLASS);
        }
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose p, double x, double y, double z,
                               float u, float v, int colour) {
        buffer.addVertex(p, (float) x, (float) y, (float) z).setUv(u, v).setColor(colour);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
