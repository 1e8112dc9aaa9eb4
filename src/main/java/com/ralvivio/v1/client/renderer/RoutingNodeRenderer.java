package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.industry.conveyor.RoutingNodeBlockEntity;
import com.ralvivio.v1.industry.conveyor.SorterBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Draws an arrow toward the side the node last routed to, fading out over {@link #FADE_TICKS}
 * after each route, plus a mark on every closed face. Sorters also get two sweeping sheets.
 */
public class RoutingNodeRenderer<T extends RoutingNodeBlockEntity>
        implements BlockEntityRenderer<T, RoutingNodeRenderer.State> {

    /**
     * Ticks over which the route arrow fades from full alpha to zero; the age is measured in game
     * ticks plus partial tick.
     */
    public static final float FADE_TICKS = 8f;
    /** Per-side colour, indexed by {@link Direction#ordinal()}. */
    public static final int[] SIDE_RGB = {0x6FE8FF, 0xB58CFF, 0x7DFFB0, 0xFFD36F, 0xFF8FB8, 0x8FB8FF};

    /** Top height of the node block. */
    static final float SORTER_TOP = 1.0f;
    /**
     * Ten pixels of a sixteen-pixel block, so splitter marks sit at y = 0.625 while sorter marks
     * sit on the full-block top.
     */
    static final float SPLITTER_TOP = 10.0f / 16;
    /**
     * Bar width in block units; the DOWN ring uses 0.6 of it and the arrow wings 0.8.
     */
    static final float ARROW_WIDTH = 0.34f;
    public static final int CLOSED_RGB = 0xFF3B30;
    /**
     * Width of each closed-face bar, in block units.
     */
    static final float CLOSED_WIDTH = 0.10f;
    /** Half height of a sorter sheet. */
    static final float SHEET_HEIGHT = 0.42f;
    /**
     * Declared but not read by sheet, which fixes its own fade stops at 0.04, 0.26, 0.74 and 0.96.
     */
    static final float SHEET_SOFT_EDGE = 0.22f;


    /**
     * The context is not needed; all geometry is built from constants at submit time.
     */
    public RoutingNodeRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T be, State state, float partialTick, Vec3 cameraPos,
                                   ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        // The base call fills the shared render-state fields first; the node-specific fields are
        // written after it.
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, crumblingOverlay);
        state.side = be.lastSide();
        state.sorter = be instanceof SorterBlockEntity;
        // Reset before the loop because the State object is reused between frames and |= would
        // keep a stale true.
        state.anyClosed = false;
        for (Direction d : Direction.values()) {
            state.closed[d.ordinal()] = be.isClosed(d);
            state.anyClosed |= state.closed[d.ordinal()];
        }
        // Long.MIN_VALUE means the node has never routed; Float.MAX_VALUE then makes submit skip
        // the arrow. Example: routed at tick 100, now 103 with partialTick 0.5 gives age 3.5.
        state.age = (be.getLevel() != null && be.lastRoute() != Long.MIN_VALUE)
                ? be.getLevel().getGameTime() - be.lastRoute() + partialTick : Float.MAX_VALUE;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
        // The closed marks are drawn whatever the arrow's age, so a node with no recent route
        // still shows them.
        if (state.anyClosed) {
            final Direction[] dirs = Direction.values();
            // Cloned because the lambda runs later and the State array is overwritten on the next
            // extract.
            final boolean[] shut = state.closed.clone();
            final float bayTop = state.sorter ? SORTER_TOP : SPLITTER_TOP;
            collector.submitCustomGeometry(pose, OukaRenderTypes.TESLA_ARC, (p, vc) -> {
                for (Direction d : dirs) {
                    if (shut[d.ordinal()]) {
                        // Lifted 0.012 above the top so the mark does not z-fight with the block
                        // face.
                        closedMark(p, vc, bayTop + 0.012f, d, 0xFFFF3B30); // opaque CLOSED_RGB
                    }
                }
            });
        }
        // submitCustomGeometry is deferred, so everything the lambda needs is copied out first.
        if (state.side == null || state.age < 0 || state.age >= FADE_TICKS) {
            // A negative age can occur when lastRoute is ahead of the level's game time; age at or
            // past FADE_TICKS means the fade has ended.
            return;
        }
        // Example: age 2 gives fade 0.75 and alpha round(191.25) = 191.
        float fade = 1f - state.age / FADE_TICKS;
        // SIDE_RGB entries stay below 0x1000000, so the OR never disturbs the alpha byte.
        int argb = (Math.round(255 * fade) << 24) | SIDE_RGB[state.side.ordinal()];
        final Direction side = state.side;
        final float top = state.sorter ? SORTER_TOP : SPLITTER_TOP;
        final boolean sorter = state.sorter;
        // Example: age 2 gives sweep 0.25, so reach = 0.1 + 0.8 * 0.5 = 0.5.
        final float sweep = state.age / FADE_TICKS; // 0 -> 1 within FADE_TICKS
        collector.submitCustomGeometry(pose, OukaRenderTypes.TESLA_ARC, (p, vc) -> {
            arrow(p, vc, top + 0.012f, side, argb);
            if (sorter) {
                // Triangle wave: 0.1 -> 0.9 -> 0.1 over the fade.
                float reach = 0.1f + 0.8f * (sweep < 0.5f
                        ? sweep * 2f : 2f - sweep * 2f);
                // The two sheets are mirrored, one at reach along Z and one at 1 - reach along X,
                // so they cross at the centre when reach is 0.5.
                sheet(p, vc, top, reach, true, argb);
                sheet(p, vc, top, 1f - reach, false, argb);
            }
        });
    }

    /**
     * Arrow pointing {@code to}: a vertical cross for UP, a square ring for DOWN, otherwise a flat
     * shaft with two wings. U runs along each bar, V across its width.
     */
    static void arrow(PoseStack.Pose p, VertexConsumer vc, float topY, Direction to, int argb) {
        switch (to) {
            // Both quads share the centre and span from 0.25 below the top to 0.55 above it, one
            // facing Z and one facing X.
            case UP -> { // Two crossed vertical quads.
                verticalBar(p, vc, 0.5f, 0.5f, topY - 0.25f, topY + 0.55f, true, ARROW_WIDTH, argb);
                verticalBar(p, vc, 0.5f, 0.5f, topY - 0.25f, topY + 0.55f, false, ARROW_WIDTH, argb);
            }
            case DOWN -> { // A square ring lying flat.
                // The half-size of the ring, so its corners lie at 0.26 and 0.74.
                float r = 0.24f;
                flatBar(p, vc, 0.5f - r, 0.5f - r, 0.5f + r, 0.5f - r, topY, ARROW_WIDTH * 0.6f, argb);
                flatBar(p, vc, 0.5f + r, 0.5f - r, 0.5f + r, 0.5f + r, topY, ARROW_WIDTH * 0.6f, argb);
                flatBar(p, vc, 0.5f + r, 0.5f + r, 0.5f - r, 0.5f + r, topY, ARROW_WIDTH * 0.6f, argb);
                flatBar(p, vc, 0.5f - r, 0.5f + r, 0.5f - r, 0.5f - r, topY, ARROW_WIDTH * 0.6f, argb);
            }
            default -> {
                float dx = to.getStepX(), dz = to.getStepZ();
                // The tip sits 0.44 from the centre toward the side, which is 0.06 inside the
                // block edge.
                float cx = 0.5f + dx * 0.44f, cz = 0.5f + dz * 0.44f;
                // Shaft from just behind the center to the tip, then two wings folding back.
                flatBar(p, vc, 0.5f - dx * 0.12f, 0.5f - dz * 0.12f, cx, cz, topY, ARROW_WIDTH, argb);
                final float wing = 0.20f;
                // Each wing steps back along the shaft by wing and sideways by wing, so the two
                // wings fold back at 45 degrees on either side.
                flatBar(p, vc, cx, cz, cx - dx * wing - dz * wing, cz - dz * wing + dx * wing, topY, ARROW_WIDTH * 0.8f, argb);
                flatBar(p, vc, cx, cz, cx - dx * wing + dz * wing, cz - dz * wing - dx * wing, topY, ARROW_WIDTH * 0.8f, argb);
            }
        }
    }

    /**
     * Mark for a closed face: an X for UP, a small square ring for DOWN, otherwise a bar along
     * the edge facing that side.
     */
    static void closedMark(PoseStack.Pose p, VertexConsumer vc, float topY, Direction side, int argb) {
        switch (side) {
            case UP -> {
                float r = 0.16f;
                flatBar(p, vc, 0.5f - r, 0.5f - r, 0.5f + r, 0.5f + r, topY, CLOSED_WIDTH, argb);
                flatBar(p, vc, 0.5f - r, 0.5f + r, 0.5f + r, 0.5f - r, topY, CLOSED_WIDTH, argb);
            }
            case DOWN -> {
                float r = 0.10f;
                flatBar(p, vc, 0.5f - r, 0.5f - r, 0.5f + r, 0.5f - r, topY, CLOSED_WIDTH, argb);
                flatBar(p, vc, 0.5f + r, 0.5f - r, 0.5f + r, 0.5f + r, topY, CLOSED_WIDTH, argb);
                flatBar(p, vc, 0.5f + r, 0.5f + r, 0.5f - r, 0.5f + r, topY, CLOSED_WIDTH, argb);
                flatBar(p, vc, 0.5f - r, 0.5f + r, 0.5f - r, 0.5f - r, topY, CLOSED_WIDTH, argb);
            }
            default -> {
                float dx = side.getStepX(), dz = side.getStepZ();
                // arm is the half-length of the bar laid across the side, so the bar spans 0.84 of
                // the edge, 0.43 out from the centre.
                float along = 0.43f, arm = 0.42000002f;
                float cx = 0.5f + dx * along, cz = 0.5f + dz * along;
                // The perpendicular of (dx, dz) is (dz, dx) here; since one of dx or dz is always
                // zero for a horizontal side, the sign makes no difference.
                flatBar(p, vc, cx - dz * arm, cz - dx * arm, cx + dz * arm, cz + dx * arm, topY, CLOSED_WIDTH, argb);
            }
        }
    }

    /** A flat bar from (x0,z0) to (x1,z1) at height y; U runs start->end, V across the width. */
    static void flatBar(PoseStack.Pose p, VertexConsumer vc, float x0, float z0, float x1, float z1,
                        float y, float width, int argb) {
        float dx = x1 - x0, dz = z1 - z0;
        float len = (float) Math.sqrt(dx * dx + dz * dz);
        // A zero-length bar has no direction to take a normal from; skipping it avoids dividing by
        // zero.
        if (len < 1.0e-4f) {
            return;
        }
        // (nx, nz) is the unit perpendicular to the bar scaled to half the width. Example: a bar
        // along +X of width 0.34 gives nx 0, nz 0.17.
        float nx = -dz / len * width / 2, nz = dx / len * width / 2; // V offset (width/2 each side)
        vc.addVertex(p, x0 - nx, y, z0 - nz).setUv(0, 0).setColor(argb);
        vc.addVertex(p, x0 + nx, y, z0 + nz).setUv(0, 1).setColor(argb);
        // U is set to the length in blocks, so a texture along a bar repeats at the same scale
        // whatever its length.
        vc.addVertex(p, x1 + nx, y, z1 + nz).setUv(len, 1).setColor(argb);
        vc.addVertex(p, x1 - nx, y, z1 - nz).setUv(len, 0).setColor(argb);
    }

    /**
     * A vertical bar from startY to endY, spread along X when {@code forward} is true, otherwise
     * along Z. U runs from startY to endY, V across the width.
     */
    static void verticalBar(PoseStack.Pose p, VertexConsumer vc, float x, float z,
                            float startY, float endY, boolean forward, float width, int argb) {
        // Only one horizontal axis gets the width offset; the other stays at the centre, giving a
        // flat quad facing Z or X.
        float cx = forward ? width / 2 : 0, cz = forward ? 0 : width / 2; // V offset
        float len = endY - startY;
        vc.addVertex(p, x - cx, startY, z - cz).setUv(0, 0).setColor(argb);
        vc.addVertex(p, x + cx, startY, z + cz).setUv(0, 1).setColor(argb);
        vc.addVertex(p, x + cx, endY, z + cz).setUv(len, 1).setColor(argb);
        vc.addVertex(p, x - cx, endY, z - cz).setUv(len, 0).setColor(argb);
    }

    /**
     * A vertical sheet across the block at {@code along}, built from three pieces whose alpha
     * fades to zero at both ends.
     */
    static void sheet(PoseStack.Pose p, VertexConsumer vc, float top, float along, boolean acrossX, int argb) {
        final float e = 0.04f;
        // Stops across the block: alpha ramps up over 0.04 to 0.26, is full to 0.74, then ramps
        // down to 0.96.
        final float[] u = {e, 0.26f, 0.74f, 1 - e};
        final float[] w = {0, 1, 1, 0};
        for (int k = 0; k < 3; k++) {
            // The third argument to scaleAlpha takes the next weight, so each piece blends between
            // adjacent stops; U is shifted so it starts at 0.
            sheetPiece(p, vc, top, along, acrossX, u[k], u[k + 1],
                    scaleAlpha(argb, w[k]), scaleAlpha(argb, w[k + 1]), u[k] - u[0]);
        }
    }

    /**
     * One sheet piece from {@code uA} to {@code uB}, spanning SHEET_HEIGHT above and below
     * {@code top}, with per-end colours. U continues from {@code u0}, V runs bottom to top.
     */
    private static void sheetPiece(PoseStack.Pose p, VertexConsumer vc, float top, float along, boolean acrossX,
                                   float uA, float uB, int aArgb, int bArgb, float u0) {
        float lo = top - SHEET_HEIGHT, hi = top + SHEET_HEIGHT;
        // U grows by the piece's own width, so adjacent pieces line up when their u0 values follow
        // on.
        float u1 = u0 + (uB - uA);
        if (acrossX) { // sheet runs along X at z = along.
            vc.addVertex(p, uA, lo, along).setUv(u0, 0).setColor(aArgb);
            vc.addVertex(p, uA, hi, along).setUv(u0, 1).setColor(aArgb);
            vc.addVertex(p, uB, hi, along).setUv(u1, 1).setColor(bArgb);
            vc.addVertex(p, uB, lo, along).setUv(u1, 0).setColor(bArgb);
        } else { // sheet runs along Z at x = along.
            vc.addVertex(p, along, lo, uA).setUv(u0, 0).setColor(aArgb);
            vc.addVertex(p, along, hi, uA).setUv(u0, 1).setColor(aArgb);
            vc.addVertex(p, along, hi, uB).setUv(u1, 1).setColor(bArgb);
            vc.addVertex(p, along, lo, uB).setUv(u1, 0).setColor(bArgb);
        }
    }

    static int scaleAlpha(int argb, float scale) {
        // The unsigned shift keeps the alpha in 0 to 255; the scale is clamped so the result
        // cannot overflow the alpha byte.
        int a = Math.round((argb >>> 24) * Math.clamp(scale, 0f, 1f));
        return (a << 24) | (argb & 0xFFFFFF);
    }

    public static class State extends BlockEntityRenderState {
        Direction side;
        /**
         * Starts past the fade so a fresh state draws no arrow until it is extracted.
         */
        float age = Float.MAX_VALUE;
        boolean sorter;
        /**
         * Indexed by Direction.ordinal(), one entry for each of the six sides.
         */
        final boolean[] closed = new boolean[6];
        boolean anyClosed;
    }
}
