/*
 * Draws the molten-salt tower's GeckoLib model and then adds extra geometry on the SUNBEAM render
 * type. On the game side, captureDefaultRenderState packs the tower's facing, fill, glow, load,
 * mirror count and day flag into a Scene record stored under the SCENE ticket. On the draw side,
 * submit reads that Scene back and builds every quad from it. Each quad corner is given in model
 * pixels and converted through point() into coordinates relative to the block, so all effects turn
 * with the tower's facing.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.model.MoltenSaltTowerModel;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.industry.machine.ModelSpace;
import com.ralvivio.v1.industry.solar.MoltenSaltTowerBlock;
import com.ralvivio.v1.industry.solar.MoltenSaltTowerBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the molten-salt tower: the GeckoLib model with its glow layer, plus hand-drawn
 * effects — a salt level window on each tank (hot fills with the charge, cold with the rest),
 * a glowing crown and halo at the top, and by day a ray bundle from the mirror field.
 */
public class MoltenSaltTowerRenderer extends GeoBlockRenderer<MoltenSaltTowerBlockEntity, BlockEntityRenderState> {

    /**
     * Returned by getViewDistance; the tower stays drawn out to 224 blocks.
     */
    public static final int VIEW_DISTANCE = 224;

    /**
     * The window runs from y 18 to y 36 in model pixels; drawWindow fills that span in proportion
     * to the fill value.
     */
    static final double WINDOW_Y0 = 18.0;
    static final double WINDOW_Y1 = 36.0;
    /**
     * Half the window width: each window spans TANK_X ± 4 px.
     */
    static final double WINDOW_HALF = 4.0;
    /**
     * Depth of the window plane in model pixels; both tank windows lie on this plane.
     */
    static final double WINDOW_Z = -11.9;
    /** Horizontal offset of the two tank windows, in model pixels. */
    static final double TANK_X = 28.0;

    /**
     * The crown band sits at radius 13.5 px; the halo uses this radius plus 3.5.
     */
    static final double CROWN_R = 13.5;
    static final double CROWN_HALF = 7.0;
    /**
     * Used both as the number of rays and as the number of segments in the crown ring.
     */
    static final int RAYS = 8;
    static final double RAY_RADIUS = 8.0;
    static final float RAY_WIDTH = 0.3F;

    /**
     * Colours in 0xRRGGBB form with no alpha; colour() adds the alpha for each use.
     */
    static final int SALT_HOT = 0xFFB23A;
    static final int SALT_COLD = 0xDDF3FF;
    static final int DULL_RED = 0x8A1E12;
    static final int WHITE_HOT = 0xFFFFF6;
    /** The ray bundle's colour. */
    static final int RAY_RGB = 0xFFF1D0;
    /**
     * Glow is divided by this before clamping, so a glow of 1.0 gives the full crown colour and
     * alpha.
     */
    static final float GLOW_FULL = 1.0F;

    /**
     * A snapshot taken at capture time, so submit draws without reading the block entity.
     */
    public record Scene(Direction facing, float fill, float glow, float load, int mirrors, boolean day) {}

    /**
     * The key under which the Scene is stored in the render state and read back in submit.
     */
    public static final DataTicket<Scene> SCENE =
            DataTicket.create("ouka_molten_salt_scene", Scene.class);

    public MoltenSaltTowerRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new MoltenSaltTowerModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(MoltenSaltTowerBlockEntity tower, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(tower, related, state, partialTick);
        // The tower is always drawn at least at full block light.
        state.lightCoords =
                LightCoordsUtil.max(state.lightCoords, LightCoordsUtil.pack(0, 15));
        // The level can be null; in that case the day flag is false and drawRays draws nothing.
        Level level = tower.getLevel();
        Direction facing = tower.getBlockState().getValue(MoltenSaltTowerBlock.FACING);
        boolean day = level != null && MoltenSaltTowerBlockEntity.isDay(level);
        // Glow is sampled with partialTick, while fill, load and mirror count are taken as the
        // tower reports them.
        state.addGeckolibData(SCENE, new Scene(facing, tower.shownFill(), tower.glow(partialTick),
                tower.shownLoad(), tower.mirrorCount(), day));
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        // The model and glow layer are submitted first, and the custom effects are added after
        // them.
        super.submit(state, pose, collector, camera);
        Scene scene = state.getGeckolibData(SCENE);
        // With no captured Scene, or no camera position, only the model is drawn.
        if (scene == null || camera.pos == null) {
            return;
        }
        BlockPos base = state.blockPos;
        // The camera moves into the same block-relative frame that point() produces, so the ribbon
        // drawer compares like with like.
        Vec3 cam = camera.pos.subtract(base.getX(), base.getY(), base.getZ());
        // All four effects share one SUNBEAM submission; the halo goes before the crown, and the
        // rays come last.
        collector.submitCustomGeometry(pose, OukaRenderTypes.SUNBEAM,
                (p, c) -> {
                    drawSalt(p, c, base, scene);
                    drawHalo(p, c, base, scene);
                    drawCrown(p, c, base, scene);
                    drawRays(p, c, base, scene, cam);
                });
    }

    /** Model-local point to a renderer-local point, through the shared facing transform. */
    static void point(double[] out, BlockPos base, Direction facing,
                      double xPx, double yPx, double zPx) {
        // ModelSpace.toWorld applies the facing rotation and gives world coordinates; subtracting
        // the block origin makes them relative to the block.
        ModelSpace.toWorld(base, facing, xPx, yPx, zPx, out);
        out[0] -= base.getX();
        out[1] -= base.getY();
        out[2] -= base.getZ();
    }

    static void drawSalt(PoseStack.Pose p, VertexConsumer c, BlockPos base, Scene s) {
        // One scratch array serves both windows, because each corner is written and then emitted
        // before the next one is computed.
        double[] value = new double[3];
        drawWindow(p, c, base, s.facing(), +TANK_X, s.fill(), SALT_HOT, value);
        // The cold tank shows the complement of the hot one: at fill 0.3 the hot window is 30%
        // full and the cold window 70% full.
        drawWindow(p, c, base, s.facing(), -TANK_X, 1.0f - s.fill(), SALT_COLD, value);
    }

    private static void drawWindow(PoseStack.Pose p, VertexConsumer c, BlockPos base,
                                   Direction facing, double x, float fill, int rgb, double[] v) {
        // Out-of-range fills are clamped to 0–1 first, so the top edge never leaves the window
        // frame.
        float f = Math.clamp(fill, 0f, 1f);
        // Example: f = 0.5 gives y1 = 18 + 18 × 0.5 = 27.
        double y1 = WINDOW_Y0 + (WINDOW_Y1 - WINDOW_Y0) * f;
        // A near-empty tank draws nothing, which avoids a degenerate quad.
        if (f <= 0.002f) {
            return;
        }
        int col = colour(rgb, 0.85f); // nearly opaque
        // The corners go in the order bottom-left, bottom-right, top-right, top-left, with UVs
        // from (0,0) to (0,1), making one quad.
        quad(c, p, v, base, facing, x - WINDOW_HALF, WINDOW_Y0, WINDOW_Z, col, 0f, 0f);
        point(v, base, facing, x + WINDOW_HALF, WINDOW_Y0, WINDOW_Z);
        quadPoint(c, p, v, col, 1f, 0f);
        point(v, base, facing, x + WINDOW_HALF, y1, WINDOW_Z);
        quadPoint(c, p, v, col, 1f, 1f);
        point(v, base, facing, x - WINDOW_HALF, y1, WINDOW_Z);
        quadPoint(c, p, v, col, 0f, 1f);
    }

    /** A ring band around the crown, shading from dull red to white-hot as the glow rises. */
    static void drawCrown(PoseStack.Pose p, VertexConsumer c, BlockPos base, Scene s) {
        // Glow at or below 0.002 hides the crown entirely.
        float glow = Math.clamp(s.glow() / GLOW_FULL, 0f, 1f);
        if (glow <= 0.002f) {
            return;
        }
        // Example: at glow 0.5 the red channel is 138 + (255 − 138) × 0.5 = 196.5, which rounds to
        // 197.
        int rgb = lerp(DULL_RED, WHITE_HOT, glow);
        // Alpha rises from 0.35 at a faint glow to 1.0 at full glow.
        int col = colour(rgb, 0.35f + 0.65f * glow);
        double[] v = new double[3];
        double[] u = new double[3];
        // Each pass builds one flat side segment between angles a0 and a1, spanning y 273 to 287;
        // eight segments close the ring.
        for (int k = 0; k < RAYS; k++) {
            double a0 = 2.0 * Math.PI * k / RAYS;
            double a1 = 2.0 * Math.PI * (k + 1) / RAYS;
            point(v, base, s.facing(), CROWN_R * Math.cos(a0), 273.0, CROWN_R * Math.sin(a0));
            quadPoint(c, p, v, col, 0f, 0f);
            point(u, base, s.facing(), CROWN_R * Math.cos(a1), 273.0, CROWN_R * Math.sin(a1));
            quadPoint(c, p, u, col, 1f, 0f);
            point(u, base, s.facing(), CROWN_R * Math.cos(a1), 287.0, CROWN_R * Math.sin(a1));
            quadPoint(c, p, u, col, 1f, 1f);
            point(v, base, s.facing(), CROWN_R * Math.cos(a0), 287.0, CROWN_R * Math.sin(a0));
            quadPoint(c, p, v, col, 0f, 1f);
        }
    }

    /** A wider, faint white band around the crown, fading in with the glow. */
    static void drawHalo(PoseStack.Pose p, VertexConsumer c, BlockPos base, Scene s) {
        // The halo shares the crown's glow gate, so the two appear and disappear together.
        float glow = Math.clamp(s.glow() / GLOW_FULL, 0f, 1f);
        if (glow <= 0.002f) {
            return;
        }
        // At full glow the halo's alpha is 0.28.
        int col = colour(WHITE_HOT, 0.28f * glow);
        // The halo is 3.5 px wider than the crown and a bit taller (271 to 289), so it wraps
        // around the crown band.
        double r = CROWN_R + 3.5;
        double[] v = new double[3];
        double[] u = new double[3];
        // It uses 12 segments instead of the crown's eight.
        for (int k = 0; k < 12; k++) {
            double a0 = 2.0 * Math.PI * k / 12;
            double a1 = 2.0 * Math.PI * (k + 1) / 12;
            point(v, base, s.facing(), r * Math.cos(a0), 271.0, r * Math.sin(a0));
            quadPoint(c, p, v, col, 0f, 0f);
            point(u, base, s.facing(), r * Math.cos(a1), 271.0, r * Math.sin(a1));
            quadPoint(c, p, u, col, 1f, 0f);
            point(u, base, s.facing(), r * Math.cos(a1), 289.0, r * Math.sin(a1));
            quadPoint(c, p, u, col, 1f, 1f);
            point(v, base, s.facing(), r * Math.cos(a0), 289.0, r * Math.sin(a0));
            quadPoint(c, p, v, col, 0f, 1f);
        }
    }

    static void drawRays(PoseStack.Pose p, VertexConsumer c, BlockPos base, Scene s, Vec3 cam) {
        // Without mirrors there is nothing to draw, even by day.
        if (!s.day() || s.mirrors() <= 0) {
            return; // rays exist only by day
        }
        // Strength grows with the mirror count (full at 96) and with the glow.
        float strength = 0.22f * Math.min(1f, s.mirrors() / 96f) * (0.4f + 0.6f * s.glow());
        if (strength <= 0.002f) {
            return;
        }
        colour(RAY_RGB, strength);
        double[] g = new double[3];
        double[] t = new double[3];
        // The target is computed once, since all rays end at the same point.
        point(t, base, s.facing(), 0.0, 280.0, 0.0); // the rays' common target at the crown
        for (int k = 0; k < RAYS; k++) {
            double a = 2.0 * Math.PI * k / RAYS;
            // Ray starts are evenly spaced on a 128 px circle at ground level around the tower
            // axis.
            point(g, base, s.facing(), 128.0 * Math.cos(a), 0.0, 128.0 * Math.sin(a));
            // Colour and strength go to SolarTowerRenderer.ribbon as separate values, along with
            // the block-relative camera position.
            SolarTowerRenderer.ribbon(p, c, (float) g[0], (float) g[1], (float) g[2],
                    (float) t[0], (float) t[1], (float) t[2],
                    RAY_WIDTH, RAY_RGB, strength, cam);
        }
    }

    private static void quad(VertexConsumer c, PoseStack.Pose p, double[] v, BlockPos base,
                             Direction facing, double x, double y, double z, int col,
                             float u, float vv) {
        // The corner is computed and emitted in one step; drawWindow uses this for its first
        // corner.
        point(v, base, facing, x, y, z);
        quadPoint(c, p, v, col, u, vv);
    }

    private static void quadPoint(VertexConsumer c, PoseStack.Pose p, double[] v, int col,
                                  float u, float vv) {
        // Coordinates are narrowed from double to float only here, when the vertex is emitted.
        c.addVertex(p, (float) v[0], (float) v[1], (float) v[2]).setUv(u, vv).setColor(col);
    }

    static int colour(int rgb, float strength) {
        // Alpha packing is left to SolarTowerRenderer, so both towers encode colour the same way.
        return SolarTowerRenderer.colour(rgb, strength);
    }

    static int lerp(int a, int b, float t) {
        // Each channel is taken out with a shift and mask, interpolated, and rounded; t outside
        // 0–1 is not clamped here.
        int r = Math.round(((a >> 16) & 0xff) + (((b >> 16) & 0xff) - ((a >> 16) & 0xff)) * t);
        int g = Math.round(((a >> 8) & 0xff) + (((b >> 8) & 0xff) - ((a >> 8) & 0xff)) * t);
        int bl = Math.round((a & 0xff) + ((b & 0xff) - (a & 0xff)) * t);
        // The result holds RGB only and has no alpha byte.
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Keeps the tower drawing even when its block position is off screen, so the tall model and
     * its effects stay visible.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
