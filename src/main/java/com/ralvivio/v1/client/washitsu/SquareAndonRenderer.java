package com.ralvivio.v1.client.washitsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.block.SquareAndonBlock;
import com.ralvivio.v1.washitsu.garden.WashitsuLampBlockEntity;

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
 * The square andon's paper walls, drawn as textured quads on the four sides of the lantern.
 *
 * <p>Lit, the paper is <b>emissive</b> — packed light {@code 15 728 880} — and tinted by a warm,
 * flickering glow. Unlit, it takes the light of the block it stands in and goes dark with the room.
 */
public class SquareAndonRenderer implements BlockEntityRenderer<WashitsuLampBlockEntity, SquareAndonRenderer.State> {
    /**
     * Blocks.
     */
    public static final int VIEW_DISTANCE = 128;

    /**
     * The texture drawn on the four paper walls.
     */
    public static final Identifier PAPER = OukaMod.id("textures/block/square_andon_paper.png");

    /**
     * How far the paper dims at the bottom of the flicker cycle.
     */
    public static final double FLICKER_DEPTH = 0.25;

    /**
     * Period of the flicker cycle, as passed to {@code ClientCycles.flicker}.
     */
    public static final double FLICKER_PERIOD = 3.0;

    /**
     * The paper's glow at full lit, before flicker.
     */
    static final float[] GLOW = {1.0f, 0.8f, 0.52f};

    /**
     * What the renderer needs from the state: whether the flame is up, and where in its flicker.
     */
    public static class State extends BlockEntityRenderState {
        /**
         * Read in submit to choose between emissive light and the block's own light, and to decide
         * whether the glow tint applies.
         */
        boolean lit;
        /**
         * Stays 1 when unlit or when there is no level, so the tint multiply in submit leaves the
         * colour unchanged.
         */
        float flicker = 1.0f;
    }

    public SquareAndonRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    /**
     * The flicker factor for a lamp at {@code seed} (its packed position) — see {@code ClientCycles}.
     */
    public static float flicker(long gameTime, float partialTick, long seed) {
        // Adding the partial tick to the game time keeps the flicker smooth between ticks. Seeding
        // with the position keeps neighbouring lamps out of step.
        return (float) ClientCycles.flicker((double) gameTime + partialTick, seed, FLICKER_DEPTH, FLICKER_PERIOD);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(WashitsuLampBlockEntity andon, State state, float partialTick, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(andon, state, partialTick, cameraPos, crumblingOverlay);
        BlockState block = andon.getBlockState();
        Level level = andon.getLevel();
        // A block state without the LIT property is treated as unlit rather than throwing.
        state.lit = block.hasProperty(SquareAndonBlock.LIT) && block.getValue(SquareAndonBlock.LIT);
        // Unlit paper does not flicker.
        state.flicker = state.lit && level != null
            ? flicker(level.getGameTime(), partialTick, andon.getBlockPos().asLong())
            : 1.0f;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        // Lit burns against the dark; unlit the paper is just paper, reading the air's light like the
        // rest of the lantern.
        final int light = state.lit ? 15728880 : state.lightCoords;
        // At flicker 1 the glow is (255, 204, 133). At the 0.25 dip, if flicker bottoms at 0.75,
        // red falls to round(0.75 × 255) = 191.
        final int argb = state.lit
            ? argb(GLOW[0] * state.flicker, GLOW[1] * state.flicker, GLOW[2] * state.flicker)
            : 0xFFFFFFFF;
        // The cutout render type lets transparent texels in the paper texture show through without
        // alpha blending.
        nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(PAPER),
            (p, consumer) -> drawPaper(p, consumer, argb, light));
    }

    /**
     * The four paper walls, each inset {@code 7/32} from its block face, spanning {@code 1/4} to
     * {@code 3/4} along it and {@code 3/16} to {@code 12/16} in height.
     */
    static void drawPaper(PoseStack.Pose p, VertexConsumer consumer, int argb, int light) {
        // With inset 7/32 the north wall sits at z = 0.21875 and the south wall at z = 1 − 0.21875
        // = 0.78125.
        final float inset = 7f / 32f;  // distance of each wall from its block face
        final float near = 4f / 16f;   // where a wall starts along its face
        final float far = 12f / 16f;   // where a wall ends along its face
        final float bottom = 3f / 16f;
        final float top = 12f / 16f;
        // This is the same inset measured from the far face. The south and east walls sit at this
        // value.
        final float outset = 1f - inset;
        // North.
        panel(p, consumer, far, bottom, inset, -1f, 0f, top - bottom, far - near, argb, light);
        // South.
        panel(p, consumer, near, bottom, outset, 1f, 0f, top - bottom, far - near, argb, light);
        // West.
        panel(p, consumer, inset, bottom, near, 0f, 1f, top - bottom, far - near, argb, light);
        // East.
        panel(p, consumer, outset, bottom, far, 0f, -1f, top - bottom, far - near, argb, light);
    }

    /**
     * One wall: a {@code width × height} quad at {@code (x, y, z)} spanning horizontally along
     * {@code (ux, uz)}, emitted twice — once per side.
     */
    static void panel(PoseStack.Pose p, VertexConsumer consumer, float x, float y, float z,
                      float ux, float uz, float height, float width, int argb, int light) {
        // Each wall's second edge lies width along the unit direction (ux, uz). For north: x1 =
        // 0.75 − 0.5 = 0.25.
        final float x1 = x + ux * width;
        final float z1 = z + uz * width;
        final float nx = -uz, nz = ux; // the front side's normal; the back side uses its negation
        // Only the middle half of the texture is sampled horizontally, matching the wall's 1/4 to
        // 3/4 span.
        final float u0 = 0.25f, u1 = 0.75f;
        // V is flipped from block height, so texture rows line up with block y. For bottom 3/16
        // and top 12/16: v0 = 0.25, v1 = 0.8125.
        final float v0 = 1f - (y + height), v1 = 1f - y;
        // front side
        vertex(consumer, p, x,  y,          z,  u0, v1, argb, light, nx, nz);
        vertex(consumer, p, x1, y,          z1, u1, v1, argb, light, nx, nz);
        vertex(consumer, p, x1, y + height, z1, u1, v0, argb, light, nx, nz);
        vertex(consumer, p, x,  y + height, z,  u0, v0, argb, light, nx, nz);
        // back side: reversed winding, and the texture mirrored across the face with it
        vertex(consumer, p, x1, y,          z1, u0, v1, argb, light, -nx, -nz);
        vertex(consumer, p, x,  y,          z,  u1, v1, argb, light, -nx, -nz);
        vertex(consumer, p, x,  y + height, z,  u1, v0, argb, light, -nx, -nz);
        vertex(consumer, p, x1, y + height, z1, u0, v0, argb, light, -nx, -nz);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose p, float x, float y, float z,
                               float u, float v, int argb, int light, float normalX, float normalZ) {
        consumer.addVertex(p, x, y, z)
            .setColor(argb)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(p, normalX, 0f, normalZ);
    }

    /**
     * [0, 1] colour to an opaque ARGB int; each channel is clamped to [0, 1] first.
     */
    static int argb(float r, float g, float b) {
        // Without the clamp, a channel above 1 would round past 255 and its shift would bleed into
        // the neighbouring channel.
        int ri = Math.round(Math.clamp(r, 0f, 1f) * 255f);
        int gi = Math.round(Math.clamp(g, 0f, 1f) * 255f);
        int bi = Math.round(Math.clamp(b, 0f, 1f) * 255f);
        return 0xFF000000 | (ri << 16) | (gi << 8) | bi;
    }

    public int getViewDistance() {
        // This lets the lantern render from farther away than the default block-entity range.
        return VIEW_DISTANCE;
    }
}
