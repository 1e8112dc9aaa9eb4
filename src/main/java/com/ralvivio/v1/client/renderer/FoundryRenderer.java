package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.model.FoundryModel;
import com.ralvivio.v1.client.render.HeatHaze;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.industry.foundry.FoundryBlockEntity;
import com.ralvivio.v1.industry.foundry.FoundryGeometry;
import com.ralvivio.v1.industry.foundry.FoundryLayout;
import com.ralvivio.v1.industry.foundry.FoundryPath;
import com.ralvivio.v1.industry.foundry.FoundryStream;
import com.ralvivio.v1.industry.foundry.FoundryWheel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Renderer for the foundry: the modelled shell (see {@link FoundryModel}) with
 * its casting wheel and electrodes posed per frame, plus the molten metal the
 * model cannot show — the pool, the filled moulds and the pouring stream —
 * an ejected ingot sliding off the wheel, and heat haze over the pour and the
 * pool.
 */
public class FoundryRenderer extends GeoBlockRenderer<FoundryBlockEntity, BlockEntityRenderState> {

    public static final int VIEW_DISTANCE = 96;

    /** The ejected ingot's scale. */
    public static final float INGOT_SCALE = 0.22f;

    /** The smallest pool worth drawing. */
    static final double POOL_SHOWN = 0.02;

    /** How much heat the stream still carries at its far end. */
    static final double STREAM_END_HEAT = 0.85;

    /** Heat-haze strengths for the two glowing spots: the pour, the pool. */
    static final float HAZE_POUR = 0.35f;
    /**
     * The strength of the haze over the pool.
     */
    static final float HAZE_DOOR = 0.3f;

    /** One filled mould: its wheel position, the height of its surface, its heat and its colour. */
    record Mould(double position, double surface, double heat, int rgb) {}

    /** Everything a frame needs, copied off the block entity at capture time. */
    public record Scene(double wheelSteps, double electrodeLift, double pool, int poolRgb,
                        List<Mould> moulds, List<FoundryStream.Segment> stream,
                        int streamRgb, boolean pouring,
                        @Nullable ItemStackRenderState sliding, double slide,
                        Direction facing) {}

    public static final DataTicket<Scene> SCENE = DataTicket.create("ouka_foundry_scene", Scene.class);

    private final ItemModelResolver itemModelResolver;

    /**
     * This constant is not read in the code shown.
     */
    static final double TIP = 0.3;

    public FoundryRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new FoundryModel());
        this.itemModelResolver = context.itemModelResolver();
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(FoundryBlockEntity be, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(be, related, state, partialTick);

        var melt = be.melt();
        long turns = melt.turns();
        int since = be.sinceTurn();
        // The wheel position is fractional between turns, so the wheel turns smoothly within a
        // tick.
        double steps = FoundryWheel.steps(turns, since, partialTick);

        // The electrodes bob with the load over an 80-tick cycle.
        long time = be.getLevel() == null ? 0L : be.getLevel().getGameTime();
        // The amplitude is 1.2 times the load, and the phase steps through 80 ticks plus the
        // partial tick.
        double bob = 1.2 * be.load() * Math.sin(
                Math.PI * 2 * ((time % 80) + partialTick) / 80.0);

        ItemStack front = melt.poolFront();
        List<Mould> moulds = new ArrayList<>();
        for (int k = 0; k < 8; k++) {
            ItemStack in = melt.mold(k);
            // A null mould slot is empty and draws nothing.
            if (in == null) continue;
            double shown = FoundryWheel.shownPosition(k, turns, since, partialTick);
            // Only the mould under the pour is still filling; the others are full.
            double fill = k == 0 ? FoundryWheel.fill(since, partialTick) : 1.0;
            // The surface rises from 6.45 when empty to 7.4 when full.
            double surface = 6.45 + 0.95 * fill;

            if (fill > 0) {
                moulds.add(new Mould(shown, surface, FoundryWheel.heat(shown),
                        FoundryColours.of(in)));
            }
        }
        // The stream wears the pool's metal, or the first mould's when the pool is empty.
        ItemStack streaming = front != null ? front : melt.mold(0);

        // The ejected ingot: first still in its mould, then sliding off.
        ItemStackRenderState sliding = null;
        double slide = 0.0;
        ItemStack ejected = melt.ejected();
        if (ejected != null && !ejected.isEmpty()) {
            // For the first 4 ticks after a turn the ingot still shows as a full mould at position
            // 4. From tick 4 up to 10 it slides, and after that it is not drawn.
            if (since < 4) {
                double shown = FoundryWheel.shownPosition(4, turns, since, partialTick);
                moulds.add(new Mould(shown, 7.4,
                        FoundryWheel.heat(shown), FoundryColours.of(ejected)));
            } else if (since < 10) {
                sliding = new ItemStackRenderState();
                itemModelResolver.updateForTopItem(sliding, ejected,
                        ItemDisplayContext.FIXED, be.getLevel(), null, (int) be.getBlockPos().asLong());
                // The slide progress runs from 0 at tick 4 to 1 at tick 10 and is clamped to 0..1.
                slide = Math.clamp(
                        (since - 4 + partialTick) / 6.0f,
                        0.0, 1.0);
            }
        }

        state.addGeckolibData(SCENE, new Scene(
                steps,
                bob,
                be.shownPool(partialTick),
                FoundryColours.of(front),
                moulds,
                be.stream().segments(partialTick),
                FoundryColours.of(streaming),
                be.stream().arrived(),
                sliding,
                slide,
                be.facing()));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        Scene scene = info.getGeckolibData(SCENE);
        // Without a scene the wheel and electrodes keep their rest pose.
        double steps = scene == null ? 0.0 : scene.wheelSteps();
        double lift = scene == null ? 0.0 : scene.electrodeLift();
        info.addBoneUpdater((pass, bones) -> {
            bones.ifPresent("casting_wheel", b ->
                    b.setRotation(0f, (float) FoundryWheel.wheelRotY(steps), 0f));
            bones.ifPresent("electrodes", b -> b.setTranslation(0f, (float) lift, 0f));
        });
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, pose, collector, camera);
        Scene scene = state.getGeckolibData(SCENE);
        // With no captured scene only the model is drawn.
        if (scene == null) return;

        pose.pushPose();
        pose.translate(0.5f, 0f, 0.5f);
        pose.rotateDegrees(Axis.YP, 180f - scene.facing().toYRot());
        pose.scale(1f / 16f, 1f / 16f, 1f / 16f);

        collector.submitCustomGeometry(pose, OukaRenderTypes.MOLTEN_METAL,
                (p, consumer) -> drawMetal(p, consumer, scene));

        // The ejected ingot on its way off the wheel, laid flat.
        if (scene.sliding() != null && !scene.sliding().isEmpty()) {
            double[] at = slidePoint(scene.slide());
            double x = at[0], y = at[1], z = at[2];
            pose.pushPose();
            pose.translate((float) x, (float) y, (float) z);
            // This scale undoes the 1/16 frame for the ingot item; INGOT_SCALE is not used here.
            pose.scale(3.52f, 3.52f, 3.52f);
            pose.rotateDegrees(Axis.XP, 90f);
            scene.sliding().submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }

        pose.popPose();

        // The haze goes in after the pose is popped, because it works in world positions rather
        // than the block's frame.
        haze(state, scene, camera);
    }

    /**
     * The sliding ingot's position in the block's own frame at progress
     * {@code s} (0..1): a short hop out of the mould, then an accelerating
     * slide down and away.
     */
    static double[] slidePoint(double s) {
        double[] mould = FoundryGeometry.mouldCentre(4.0);
        double topY = 6.0;
        double harvest = 0.3;

        // Out of the mould, with a small hop.
        if (s < harvest) {
            double t = s / harvest;
            double x = mould[0] + (12.4 - mould[0]) * t;
            // A sine hop peaking 0.6 above the straight line from 7.6 down to 6.0.
            double y = 7.6 + (topY - 7.6) * t
                    + 0.6 * Math.sin(Math.PI * t);
            double z = mould[1] + (-13.0 - mould[1]) * t;
            return new double[]{x, y, z};
        }

        // The slide phase maps s from 0.3..1 onto t from 0 to 1, so the first phase ends exactly
        // where this one starts.
        double t = (s - harvest) / 0.7;
        t *= t;                                     // quadratic ease-in: it accelerates as it slides
        // These deltas carry the ingot from (12.4, 6.0, -13.0) to (14.0, 3.3, -22.9).
        double x = 12.4 + 1.5999999999999996 * t;
        double y = topY + -2.6999999999999997 * t;
        double z = -13.0 + -9.899999999999999 * t;
        return new double[]{x, y, z};
    }

    /** Heat haze over the pour while it runs and over the pool while it shows. */
    private void haze(BlockEntityRenderState state, Scene scene, CameraRenderState camera) {
        // Without a camera position there is nothing to measure the haze from, so none is added.
        if (camera.pos == null) return;
        if (scene.pouring()) {
            double[] c = FoundryGeometry.mouldCentre(0);
            double[] at = FoundryLayout.toWorld(state.blockPos, scene.facing(),
                    c[0], 12.6, c[1]);
            // The haze takes camera-relative offsets, so the camera position is subtracted from
            // the world point.
            HeatHaze.add(camera, at[0] - camera.pos.x, at[1] - camera.pos.y,
                    at[2] - camera.pos.z, HAZE_POUR);
        }
        if (scene.pool() > POOL_SHOWN) {
            double[] at = FoundryLayout.toWorld(state.blockPos, scene.facing(),
                    1.5, 19.2, -5.5);
            HeatHaze.add(camera, at[0] - camera.pos.x, at[1] - camera.pos.y,
                    at[2] - camera.pos.z, HAZE_DOOR);
        }
    }

    /** All the molten metal, block-local: the pool, the filled moulds and the stream. */
    static void drawMetal(PoseStack.Pose p, VertexConsumer consumer, Scene scene) {
        // A pool under 0.02 is not drawn, and gets no haze either.
        if (scene.pool() > POOL_SHOWN) {
            drawPool(p, consumer, FoundryGeometry.poolSurface(scene.pool()), scene.poolRgb());
        }
        for (Mould mould : scene.moulds()) drawMould(p, consumer, mould);
        for (FoundryStream.Segment segment : scene.stream()) {
            for (FoundryPath.Piece piece : FoundryPath.pieces(segment.tail(), segment.head())) {
                drawPiece(p, consumer, piece, scene.streamRgb());
            }
        }
    }

    /**
     * The pool surface at height {@code y}: a flat octagon around the hearth
     * centre, drawn as four quads, each fanning from the centre over three
     * corners.
     */
    static void drawPool(PoseStack.Pose p, VertexConsumer consumer,
                         double y, int rgb) {
        double cx = 1.5, cz = 8.5;
        // With 8 sides, measuring to the corners puts the flat sides 9.3 from the centre.
        double r = 9.3 / Math.cos(Math.PI / 8);
        int colour = FoundryColours.vertex(rgb, 1.0);
        for (int quarter = 0; quarter < 4; quarter++) {
            // Each quad is the centre plus three consecutive corners, and four such quads cover
            // the eight sides.
            vertex(consumer, p, cx, y, cz, 2.5f, 0f, colour);
            for (int i = 0; i < 3; i++) {
                double th = Math.PI / 8 + Math.PI / 4 * (2 * quarter + i);
                double x = cx + r * Math.cos(th);
                double z = cz + r * Math.sin(th);
                vertex(consumer, p, x, y, z, 3f, (float) ((z - cz) / 16.0), colour);
            }
        }
    }

    /**
     * One mould's fill: a flat quad at the mould's surface height, its length
     * along the wheel's tangent and its width along the radius.
     */
    static void drawMould(PoseStack.Pose p, VertexConsumer consumer, Mould mould) {
        double[] c = FoundryGeometry.mouldCentre(mould.position());
        // Each mould position is 45 degrees apart on the wheel, with position 0 at 180 degrees.
        double th = Math.toRadians(180.0 + 45.0 * mould.position()); // wheel azimuth of the mould
        double tx = -Math.sin(th), tz = Math.cos(th);  // tangent (the mould's length)
        double rx = Math.cos(th), rz = Math.sin(th);   // radial (the mould's width)
        double hl = 1.5999999999999999;
        double hw = 0.8999999999999999;
        int surface = FoundryColours.vertex(mould.rgb(), mould.heat());

        // The v coordinate spans the mould's length of 3.2 in sixteenths, that is 0.2.
        float v = (float) ((hl * 2) / 16);

        vertex(consumer, p, c[0] - tx * hl - rx * hw, mould.surface(), c[1] - tz * hl - rz * hw, 2f, 0f, surface);
        vertex(consumer, p, c[0] - tx * hl + rx * hw, mould.surface(), c[1] - tz * hl + rz * hw, 3f, 0f, surface);
        vertex(consumer, p, c[0] + tx * hl + rx * hw, mould.surface(), c[1] + tz * hl + rz * hw, 3f, v, surface);
        vertex(consumer, p, c[0] + tx * hl - rx * hw, mould.surface(), c[1] + tz * hl - rz * hw, 2f, v, surface);
    }

    /**
     * One stretch of the stream along its {@link FoundryPath} leg: a ribbon
     * across the leg's side axis, and for falls a second one across its up
     * axis. Heat fades from full at the start down to
     * {@link #STREAM_END_HEAT} at the end.
     */
    static void drawPiece(PoseStack.Pose p, VertexConsumer consumer,
                          FoundryPath.Piece piece, int rgb) {
        FoundryPath.Leg leg = piece.leg();
        double[] a = leg.at(piece.from());
        double[] b = leg.at(piece.to());
        // v runs along the whole path at 16 units per texture repeat, so the texture stays
        // continuous across pieces.
        float va = (float) (piece.from() * FoundryPath.length() / 16);
        float vb = (float) (piece.to() * FoundryPath.length() / 16);
        int ca = FoundryColours.vertex(rgb, 1 - (1 - STREAM_END_HEAT) * piece.from());
        int cb = FoundryColours.vertex(rgb, 1 - (1 - STREAM_END_HEAT) * piece.to());
        // Falls are 0.8 wide and two ribbons are crossed, so they still show from every side; flat
        // runs are 1.6 wide.
        double half = (leg.fall() ? 0.8 : 1.6) / 2;
        ribbon(p, consumer, a, b, leg.side(), half, va, vb, ca, cb);
        // Falls get a crossed second ribbon.
        if (leg.fall()) ribbon(p, consumer, a, b, leg.up(), half, va, vb, ca, cb);
    }

    /** One quad of the stream from {@code a} to {@code b}, {@code half} wide each way along {@code across}. */
    private static void ribbon(PoseStack.Pose p, VertexConsumer consumer,
                               double[] a, double[] b, double[] across, double half,
                               float va, float vb, int ca, int cb) {
        vertex(consumer, p, a[0] - across[0] * half, a[1] - across[1] * half, a[2] - across[2] * half, 0f, va, ca);
        vertex(consumer, p, a[0] + across[0] * half, a[1] + across[1] * half, a[2] + across[2] * half, 1f, va, ca);
        vertex(consumer, p, b[0] + across[0] * half, b[1] + across[1] * half, b[2] + across[2] * half, 1f, vb, cb);
        vertex(consumer, p, b[0] - across[0] * half, b[1] - across[1] * half, b[2] - across[2] * half, 0f, vb, cb);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose p,
                               double x, double y, double z, float u, float v, int colour) {
        consumer.addVertex(p, (float) x, (float) y, (float) z).setUv(u, v).setColor(colour);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
