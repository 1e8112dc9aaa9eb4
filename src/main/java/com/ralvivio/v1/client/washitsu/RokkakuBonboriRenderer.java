/*
 * Draws a hexagonal lantern shade as custom geometry for a two-high lamp block entity.
 * extractRenderState reads the block state into State: whether this is the upper half, whether it
 * is lit, and a flicker factor computed from game time plus partial tick and the packed block
 * position. submit then skips the lower half and queues drawShade, passing the tint and light
 * chosen from that state. drawShade writes six sidewall quads and six cap triangles around the
 * block centre, each face written twice so both sides show.
 */
package com.ralvivio.v1.client.washitsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.block.RokkakuBonboriBlock;
import com.ralvivio.v1.washitsu.garden.WashitsuLampBlockEntity;
import com.ralvivio.v1.washitsu.placement.TwoHighBlock;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The six-sided silk lantern: a hexagonal shade drawn as custom geometry on the
 * upper half of the block. When lit, the shade is drawn at full brightness with a
 * warm, flickering tint; the top cap keeps the world light. The lower half draws
 * nothing ({@link TwoHighBlock#isLower}).
 */
public class RokkakuBonboriRenderer
        implements BlockEntityRenderer<WashitsuLampBlockEntity, RokkakuBonboriRenderer.State> {

    /** Render distance in blocks. */
    public static final int VIEW_DISTANCE = 128;

    /** The silk texture. */
    public static final Identifier SILK = OukaMod.id("textures/block/rokkaku_bonbori_silk.png");

    /** Depth and period of the lit flame's flicker. */
    public static final double FLICKER_DEPTH = 0.12;

    public static final double FLICKER_PERIOD = 6.0;

    /** Corners of the hexagonal shade. */
    private static final int SIDES = 6;

    /** The flame's warm tint. */
    static final float[] GLOW = { 1.0f, 0.86f, 0.64f };

    /** The texture row used for the cap. */
    static final float CAP_V = 0.03125f;

    /** Unit hexagon corners, starting 30 degrees off north. */
    private static final float[] CORNER_X = new float[SIDES];
    /**
     * With k = 0 the angle is 30 degrees, giving x = 0.5 and z ≈ -0.866; z is negated so that
     * angle 0 points to north, which is negative Z.
     */
    private static final float[] CORNER_Z = new float[SIDES];

    static {
        for (int k = 0; k < SIDES; k++) {
            double a = Math.toRadians(30.0 + 60.0 * k);
            CORNER_X[k] = (float) Math.sin(a);
            CORNER_Z[k] = (float) -Math.cos(a);
        }
    }

    public static class State extends BlockEntityRenderState {
        boolean upper;
        boolean lit;
        /**
         * 1 leaves the glow tint at full strength; extractRenderState resets it to 1 whenever the
         * lamp is unlit or has no level.
         */
        float flicker = 1f;
    }

    public RokkakuBonboriRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(WashitsuLampBlockEntity bonbori, State state, float partialTick,
            Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        // The super call fills lightCoords, which submit uses for the cap and for the unlit shade.
        BlockEntityRenderer.super.extractRenderState(bonbori, state, partialTick, cameraPos, crumbling);
        BlockState block = bonbori.getBlockState();
        Level level = bonbori.getLevel();

        // hasProperty is checked first, so a state without HALF or LIT counts as lower or unlit
        // rather than calling getValue on a missing property.
        state.upper = block.hasProperty(TwoHighBlock.HALF) && !TwoHighBlock.isLower(block);
        state.lit = block.hasProperty(RokkakuBonboriBlock.LIT) && block.getValue(RokkakuBonboriBlock.LIT);

        // The flicker is sampled only when lit and in a level; the game time is widened to double
        // before partialTick is added.
        state.flicker = state.lit && level != null
                ? (float) ClientCycles.flicker((double) level.getGameTime() + partialTick,
                        bonbori.getBlockPos().asLong(), FLICKER_DEPTH, FLICKER_PERIOD)
                : 1f;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // Only the upper half draws, so each two-high lamp is drawn once.
        if (!state.upper) return;

        // When lit, the shade uses packed full block and sky light so it glows regardless of its
        // surroundings.
        int glowLight = state.lit ? 0xF000F0 : state.lightCoords;
        // Each glow channel is scaled by the flicker; a flicker of 0.9 gives 0.9, 0.774 and 0.576.
        // Unlit, the colour is opaque white, which leaves the texture untinted.
        int argb = state.lit
                ? SquareAndonRenderer.argb(
                        GLOW[0] * state.flicker, GLOW[1] * state.flicker, GLOW[2] * state.flicker)
                : 0xFFFFFFFF;
        // The cap always takes the world light, even when the shade is lit.
        int capLight = state.lightCoords;

        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(SILK),
                (p, consumer) -> drawShade(p, consumer, argb, glowLight, capLight));
    }

    static void drawShade(PoseStack.Pose p, VertexConsumer consumer, int argb, int light, int capLight) {
        // In pixels, the radius is 5 and the shade runs from 3.5 to 13.5 pixels high, centred on
        // the block.
        float r = 0.3125f;
        float y0 = 0.21875f;
        float y1 = 0.84375f;

        for (int k = 0; k < SIDES; k++) {
            int a = k;
            int b = (k + SIDES - 1) % SIDES; // the previous corner
            float ax = 0.5f + r * CORNER_X[a], az = 0.5f + r * CORNER_Z[a];
            float bx = 0.5f + r * CORNER_X[b], bz = 0.5f + r * CORNER_Z[b];
            // The mean of two unit corner vectors has length cos 30 ≈ 0.866, so it is normalised
            // to give the wall's outward normal.
            float nx = (CORNER_X[a] + CORNER_X[b]) * 0.5f;
            float nz = (CORNER_Z[a] + CORNER_Z[b]) * 0.5f;
            float nLen = (float) Math.sqrt(nx * nx + nz * nz);
            nx /= nLen; nz /= nLen;

            // The sidewall, both faces, so the shade also shows from inside.
            vertex(consumer, p, ax, y0, az, 0.25f, 1f, argb, light, nx, 0f, nz);
            // The outer face spans u 0.25 to 0.75, with v 1 at the bottom and v 0 at the top.
            vertex(consumer, p, bx, y0, bz, 0.75f, 1f, argb, light, nx, 0f, nz);
            vertex(consumer, p, bx, y1, bz, 0.75f, 0f, argb, light, nx, 0f, nz);
            vertex(consumer, p, ax, y1, az, 0.25f, 0f, argb, light, nx, 0f, nz);

            // The same four corners in reverse order, with the normal negated, form the inner
            // face.
            vertex(consumer, p, bx, y0, bz, 0.25f, 1f, argb, light, -nx, 0f, -nz);
            vertex(consumer, p, ax, y0, az, 0.75f, 1f, argb, light, -nx, 0f, -nz);
            vertex(consumer, p, ax, y1, az, 0.75f, 0f, argb, light, -nx, 0f, -nz);
            vertex(consumer, p, bx, y1, bz, 0.25f, 0f, argb, light, -nx, 0f, -nz);

            // The top cap, both faces: a triangle to the centre, drawn as a quad with
            // the centre vertex doubled.
            vertex(consumer, p, 0.5f, y1, 0.5f, 0.5f, CAP_V, -1, capLight, 0, 1, 0);
            vertex(consumer, p, ax, y1, az, 0.25f, CAP_V, -1, capLight, 0, 1, 0);
            vertex(consumer, p, bx, y1, bz, 0.75f, CAP_V, -1, capLight, 0, 1, 0);
            vertex(consumer, p, 0.5f, y1, 0.5f, 0.5f, CAP_V, -1, capLight, 0, 1, 0);

            // The underside repeats the triangle with a and b swapped and the normal pointing
            // down.
            vertex(consumer, p, 0.5f, y1, 0.5f, 0.5f, CAP_V, -1, capLight, 0, -1, 0);
            vertex(consumer, p, bx, y1, bz, 0.75f, CAP_V, -1, capLight, 0, -1, 0);
            vertex(consumer, p, ax, y1, az, 0.25f, CAP_V, -1, capLight, 0, -1, 0);
            vertex(consumer, p, 0.5f, y1, 0.5f, 0.5f, CAP_V, -1, capLight, 0, -1, 0);
        }
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose p, float x, float y, float z,
            float u, float v, int argb, int light, float nx, float ny, float nz) {
        // Each vertex takes its colour, UV, overlay, light and normal in one chain; the normal is
        // transformed by the pose.
        consumer.addVertex(p, x, y, z).setColor(argb).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(p, nx, ny, nz);
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
