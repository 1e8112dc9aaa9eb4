package com.ralvivio.v1.client.washitsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.block.BoardMode;
import com.ralvivio.v1.washitsu.block.KayaGoShogiBoardBlock;
import com.ralvivio.v1.washitsu.garden.GoBoardBlockEntity;
import com.ralvivio.v1.washitsu.garden.GoBoardGrid;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the Go stones placed on the board's 81 points as custom geometry.
 * Nothing is drawn while the board is in shogi mode.
 */
public class GoBoardRenderer implements BlockEntityRenderer<GoBoardBlockEntity, GoBoardRenderer.State> {

    /** Render distance in blocks. */
    public static final int VIEW_DISTANCE = 48;

    public static final Identifier STONES = OukaMod.id("textures/block/kaya_go_shogi_board_stones.png");

    /** Stone width in pixels. */
    public static final double STONE_PX = 1.15;
    /** Stone height in pixels. */
    public static final double STONE_HEIGHT_PX = 0.55;

    /** Render snapshot: placed stones and whether the board is in Go mode. */
    public static class State extends BlockEntityRenderState {

        /**
         * One entry per board point, with 0 for empty, 2 for white and anything else drawn black.
         */
        final byte[] stones = new byte[81];
        /** Stones are only drawn in Go mode. */
        boolean go = true;
    }

    public GoBoardRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(GoBoardBlockEntity board, State state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(board, state, partialTick, cameraPos, crumbling);

        BlockState block = board.getBlockState();
        // A block state without a mode property counts as a Go board.
        state.go = !block.hasProperty(KayaGoShogiBoardBlock.MODE) || block.getValue(KayaGoShogiBoardBlock.MODE) == BoardMode.GO;

        for (int k = 0; k < 81; k++) {
            // Copied into the snapshot so submit never reads the block entity.
            state.stones[k] = board.stone(k);
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.go) {
            return;
        }
        // Captured outside the lambda so the geometry callback reads one fixed light value.
        final int light = state.lightCoords;

        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(STONES), (p, consumer) -> {
            for (int k = 0; k < 81; k++) {
                if (state.stones[k] != 0) {
                    stone(p, consumer, k, state.stones[k] == 2, light);
                }
            }
        });
    }

    /** One stone: two stacked boxes, the upper one narrower. */
    static void stone(PoseStack.Pose p, VertexConsumer consumer, int index, boolean white, int light) {
        // Grid line positions are in pixels; dividing by 16 gives block units.
        float cx = (float) (GoBoardGrid.linePx(GoBoardGrid.column(index)) / 16.0);
        float cz = (float) (GoBoardGrid.linePx(GoBoardGrid.row(index)) / 16.0);
        // Stones sit on the board surface 10 pixels up, that is 0.625.
        float bottom = 0.625f; // 10/16: top surface of the board
        float height = (float) (STONE_HEIGHT_PX / 16.0);
        // With 1.15 px wide stones this gives about 0.036 blocks from the centre to an edge of the
        // lower box.
        float halfBottom = (float) (STONE_PX / 2.0 / 16.0);
        // The upper box is 62% as wide, giving the stone a rounded outline.
        float halfTop = halfBottom * 0.62f;

        // Black uses the left half of the texture and white the right half.
        float u = white ? 0.5f : 0.0f;
        // Wider lower part, narrower upper part.
        box(p, consumer, cx, cz, halfBottom, bottom, bottom + height * 0.55f, u, light, false);
        // The lower box fills 55% of the height and the upper box the remaining 45%.
        box(p, consumer, cx, cz, halfTop, bottom + height * 0.55f, bottom + height, u, light, true);
    }

    /** An axis-aligned box of five faces (no bottom) with normals for lighting. */
    private static void box(PoseStack.Pose p, VertexConsumer consumer, float cx, float cz, float half, float y0, float y1, float u, int light, boolean top) {
        // There is no bottom face because the box rests on the board and that side is never seen.
        float x0 = cx - half, x1 = cx + half;
        float z0 = cz - half, z1 = cz + half;
        // Side faces use the texture's bottom quarter.
        float v1 = 1.0f, v0 = 0.75f;
        // The top face uses a different region for the upper box than for the lower one.
        float ut0 = top ? 0.0f : 0.5f, ut1 = top ? 0.5f : 0.75f;
        // Each face spans half the texture width from its colour's left edge.
        float us = u + 0.5f;

        quad(consumer, p, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, u, v1, us, v0, light, 0, 0, -1); // North
        quad(consumer, p, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, u, v1, us, v0, light, 0, 0, 1);  // South
        quad(consumer, p, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, u, v1, us, v0, light, -1, 0, 0); // West
        quad(consumer, p, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, u, v1, us, v0, light, 1, 0, 0);  // East
        // The top face takes its V range from ut0 and ut1, sampling a different band for the upper
        // box than for the lower one.
        quad(consumer, p, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, u, ut1, us, ut0, light, 0, 1, 0); // Top
    }

    /** One quad, 4 corners in order, UV sector, normal. */
    private static void quad(VertexConsumer consumer, PoseStack.Pose p, float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz, float u0, float v0, float u1, float v1, int light, float nx, float ny, float nz) {
        // Corners a to d map to u0v0, u1v0, u1v1, u0v1, so the faces in box must list their
        // corners in a matching winding.
        vertex(consumer, p, ax, ay, az, u0, v0, light, nx, ny, nz);
        vertex(consumer, p, bx, by, bz, u1, v0, light, nx, ny, nz);
        vertex(consumer, p, cx, cy, cz, u1, v1, light, nx, ny, nz);
        vertex(consumer, p, dx, dy, dz, u0, v1, light, nx, ny, nz);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose p, float x, float y, float z, float u, float v, int light, float nx, float ny, float nz) {
        consumer.addVertex(p, x, y, z)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(p, nx, ny, nz);
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
