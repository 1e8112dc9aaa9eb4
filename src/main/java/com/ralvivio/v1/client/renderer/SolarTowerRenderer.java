package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.model.SolarTowerModel;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.industry.solar.HeliostatBlockEntity;
import com.ralvivio.v1.industry.solar.SolarTower;
import com.ralvivio.v1.industry.solar.SolarTowerBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Solar tower renderer: the geo model plus light beams from each heating heliostat to the
 * receiver, a receiver glow that follows the collected heat, and the gauge needle.
 */
public class SolarTowerRenderer extends GeoBlockRenderer<SolarTowerBlockEntity, BlockEntityRenderState> {

    public SolarTowerRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx, new SolarTowerModel());
        // Glowmask layer for the emissive parts of the textures.
        this.withRenderLayer(AutoGlowingGeoLayer::new);
    }

    /** One mirror's beam: mirror centre in tower-local coordinates and its relative strength. */
    public record Beam(float x, float y, float z, float strength) {}

    /**
     * The frame's render data, all in tower-local coordinates. With no beams, no custom geometry
     * is submitted.
     */
    public record Scene(List<Beam> beams, float receiverX, float receiverY, float receiverZ,
                        float heat, float gauge) {}
    public static final DataTicket<Scene> SCENE = DataTicket.create("ouka_solar_scene", Scene.class);

    @Override
    public void captureDefaultRenderState(SolarTowerBlockEntity be, Void ud, BlockEntityRenderState s, float pt) {
        super.captureDefaultRenderState(be, ud, s, pt);
        Level level = be.getLevel();
        BlockPos pos = be.getBlockPos();
        double[] rc = be.receiverCentre();
        List<Beam> beams = new ArrayList<>();

        double totalWatts = 0;
        if (level != null) {
            // Only mirrors that can see the sky and give positive power produce a beam; the total
            // still adds up every mirror's value, including zero.
            double[] sun = SolarTower.sun(SolarTower.sunAngle(level.getOverworldClockTime()));
            double rain = level.getRainLevel(pt);
            for (BlockPos m : be.mirrors()) {
                // Mirror positions whose block entity is gone or of another type are skipped
                // without being dropped from the list.
                if (!(level.getBlockEntity(m) instanceof HeliostatBlockEntity mb)) continue;
                double[] mc = mb.mirrorCentre();
                double w = SolarTower.mirrorHeat(sun, mc, rc, level.canSeeSky(m.above(2)), rain);
                totalWatts += w;
                if (w > 0) {
                    // Beam strength is the mirror's power divided by 4000, e.g. 2000 W gives 0.5;
                    // the colour step clamps the alpha later.
                    beams.add(new Beam((float) (mc[0] - pos.getX()), (float) (mc[1] - pos.getY()),
                            (float) (mc[2] - pos.getZ()), (float) (w / 4000.0)));
                }
            }
        }
        // Heat is the total power divided by 102400 and capped at 1, e.g. 51200 W gives 0.5.
        float heat = (float) Math.min(1.0, totalWatts / 102400.0);
        // The copy keeps later changes to the working list out of the captured state.
        s.addGeckolibData(SCENE, new Scene(List.copyOf(beams),
                (float) (rc[0] - pos.getX()), (float) (rc[1] - pos.getY()), (float) (rc[2] - pos.getZ()),
                heat, be.gaugeAngle(pt)));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);
        // Rotate the needle bone about its local Z by the gauge angle.
        Scene sc = renderPassInfo.getGeckolibData(SCENE);
        // With no captured scene the needle rests at -120 degrees.
        final float gauge = sc != null ? sc.gauge() : -120f;
        renderPassInfo.addBoneUpdater((pass, bones) -> bones.ifPresent("salt_needle",
                b -> b.setRotZ((float) Math.toRadians(gauge))));
    }

    @Override
    public void submit(BlockEntityRenderState s, PoseStack p, SubmitNodeCollector bufferSource, CameraRenderState ci) {
        super.submit(s, p, bufferSource, ci);
        Scene sc = s.getGeckolibData(SCENE);
        // With no beams, the receiver glow is skipped too, even when heat is above zero.
        if (sc == null || sc.beams().isEmpty() || ci.pos == null) return;
        // Beams are built in tower-local space, so the camera is moved into the same space.
        Vec3 cam = ci.pos.subtract(s.blockPos.getX(), s.blockPos.getY(), s.blockPos.getZ());
        bufferSource.submitCustomGeometry(p, OukaRenderTypes.SUNBEAM, (pose, vc) -> drawLight(pose, vc, sc, cam));
    }

    static final int SUNLIGHT_RGB = 0xFFF1D0; // warm daylight
    static final float BEAM_WIDTH = 0.35f;
    static final float HALO_WIDTH = 0.50f;

    static void drawLight(PoseStack.Pose p, VertexConsumer vc, Scene sc, Vec3 cam) {
        for (Beam b : sc.beams()) {
            ribbon(p, vc, b.x(), b.y(), b.z(), sc.receiverX(), sc.receiverY(), sc.receiverZ(),
                    BEAM_WIDTH, SUNLIGHT_RGB, 0.55f * b.strength(), cam);
        }

        // Receiver glow: an eight-sided band around the receiver whose alpha follows the heat.
        float r = 0.5875f + 0.275f;
        int segs = 8;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
            float x0 = sc.receiverX() + (float) (r * Math.cos(a0)), z0 = sc.receiverZ() + (float) (r * Math.sin(a0));
            float x1 = sc.receiverX() + (float) (r * Math.cos(a1)), z1 = sc.receiverZ() + (float) (r * Math.sin(a1));
            float y0 = sc.receiverY() - 0.5f, y1 = sc.receiverY() + 0.5f;
            int c = colour(0.80f * sc.heat());
            vertex(vc, p, x0, y0, z0, 0, 0, c);
            vertex(vc, p, x1, y0, z1, 1, 0, c);
            vertex(vc, p, x1, y1, z1, 1, 1, c);
            vertex(vc, p, x0, y1, z0, 0, 1, c);
        }
    }

    /** One camera-facing ribbon: its width runs perpendicular to both the ray and the view direction. */
    static void ribbon(PoseStack.Pose p, VertexConsumer vc, float x0, float y0, float z0,
                       float x1, float y1, float z1, float width, int rgb, float alpha, Vec3 cam) {
        double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        double mx = (x0 + x1) / 2.0 - cam.x, my = (y0 + y1) / 2.0 - cam.y, mz = (z0 + z1) / 2.0 - cam.z;
        // The cross product of the ray and the camera-to-midpoint vector is perpendicular to both,
        // so the ribbon shows its full width toward the viewer.
        double cx = dy * mz - dz * my, cy = dz * mx - dx * mz, cz = dx * my - dy * mx;
        double len = Math.sqrt(cx * cx + cy * cy + cz * cz);
        // A ray that points straight at the camera has no usable perpendicular, so it is skipped.
        if (len < 1.0e-6) return;
        float hx = (float) (cx / len * width / 2), hy = (float) (cy / len * width / 2), hz = (float) (cz / len * width / 2);
        int c = colour(rgb, alpha);
        vertex(vc, p, x0 - hx, y0 - hy, z0 - hz, 0, 0, c);
        vertex(vc, p, x0 + hx, y0 + hy, z0 + hz, 1, 0, c);
        vertex(vc, p, x1 + hx, y1 + hy, z1 + hz, 1, 1, c);
        vertex(vc, p, x1 - hx, y1 - hy, z1 - hz, 0, 1, c);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float v, int c) {
        vc.addVertex(p, x, y, z).setUv(u, v).setColor(c);
    }

    static int colour(float alpha) {
        return colour(SUNLIGHT_RGB, alpha);
    }

    /** Packs the clamped alpha into the top byte over the given RGB. */
    static int colour(int rgb, float alpha) {
        // Alpha is clamped first, so beams brighter than 1 cannot wrap the packed byte.
        int a = Math.round(Math.clamp(alpha, 0f, 1f) * 255f);
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    public static final int VIEW_DISTANCE = 160;

    @Override
    public boolean shouldRenderOffScreen() {
        // Beams reach well outside the tower block itself.
        return true;
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
