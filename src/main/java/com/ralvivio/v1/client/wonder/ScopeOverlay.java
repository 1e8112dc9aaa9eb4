package com.ralvivio.v1.client.wonder;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.OukaMod;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * The scope overlay: the lens texture ({@code textures/oke/scope_lens.png}) drawn
 * flat on the view plane as one {@code entityTranslucent} quad, with a black line
 * reticle (crosshair, scale ticks and a centre dot) drawn just off it.
 */
public final class ScopeOverlay {

    /** The lens quad's depth on the view plane. */
    static final float PLANE_Z = -0.1F;

    /** The lens disc's half-size, in the view plane's units. */
    static final float HALF = 0.32F;

    /** The crosshair line's half-width, in the view plane's units. */
    static final float LINE = 0.00022F;

    /** The centre dot's half-size. */
    static final float DOT = 0.00045F;

    /** The scale ticks' half-height; their half-width is half of this. */
    static final float TICK = 0.00085F;
    /** The reticle lines' depth, just off the lens plane. */
    static final float LINE_Z = -0.100200005F;

    /** The lens texture. */
    static final Identifier LENS = OukaMod.id("textures/oke/scope_lens.png");
    static final Identifier WHITE = OukaMod.id("textures/oke/white_1x1.png");
    /** Black: the reticle's one line colour, opaque. */
    static final int BLACK = 0xFF_00_00_00;
    /** Opaque white: the lens texture drawn untinted. */
    static final int OPAQUE = 0xFF_FF_FF_FF;

    /** The most vertices the line mesh holds. */
    private static final int MAX_LINE_VERTICES = 512;
    private final float[] lineXy = new float[MAX_LINE_VERTICES * 2];
    private int lineCount;

    /**
     * The quad's corners are stored in winding order (x0,y0), (x0,y1), (x1,y1), (x1,y0), so each
     * four stored vertices form one quad.
     */
    private void line(final float x0, final float y0, final float x1, final float y1) {
        vertex(x0, y0);
        vertex(x0, y1);
        vertex(x1, y1);
        vertex(x1, y0);
    }

    private void vertex(final float x, final float y) {
        // There is no bound check; build() writes 4 + 12 + 1 = 17 lines, which is 68 vertices,
        // well under the 512 limit.
        lineXy[lineCount * 2] = x;
        lineXy[lineCount * 2 + 1] = y;
        lineCount++;
    }

    void build() {
        lineCount = 0;
        // r is the reticle's reach; arms span 10% to 95% of it, so with r = 0.045 each arm runs
        // from 0.0045 to 0.04275 and leaves a gap at the centre.
        final float r = 0.045F;
        line(-0.95F * r, -LINE, -0.10F * r, LINE);
        line(0.10F * r, -LINE, 0.95F * r, LINE);
        line(-LINE, -0.95F * r, LINE, -0.10F * r);
        line(-LINE, 0.10F * r, LINE, 0.95F * r);
        // The ticks sit at 25%, 50% and 75% of r, which is 0.01125, 0.0225 and 0.03375, on all
        // four arms.
        for (int k = 1; k <= 3; k++) {
            final float at = k * 0.25F * r;
            line(at - 0.5F * TICK, -TICK, at + 0.5F * TICK, TICK);
            line(-at - 0.5F * TICK, -TICK, -at + 0.5F * TICK, TICK);
            line(-TICK, at - 0.5F * TICK, TICK, at + 0.5F * TICK);
            line(-TICK, -at - 0.5F * TICK, TICK, -at + 0.5F * TICK);
        }
        line(-DOT, -DOT, DOT, DOT);
    }

    void submit(final PoseStack pose, final SubmitNodeCollector submit) {
        submit.submitCustomGeometry(pose, RenderTypes.entityTranslucent(LENS),
            (entry, consumer) -> quad(entry, consumer, -HALF, -HALF, HALF, HALF, PLANE_Z, OPAQUE));
        // The mesh is rebuilt on every submit; the lambda below reads lineXy once the build has
        // filled it.
        build();
        submit.submitCustomGeometry(pose, RenderTypes.entityTranslucent(WHITE),
            (entry, consumer) -> {
                // The q + 3 bound means only whole quads are sent.
                for (int q = 0; q + 3 < lineCount; q += 4) {
                    for (int k = 0; k < 4; k++) {
                        lineVertex(entry, consumer, q + k, 0, 0);
                    }
                    // Each quad is sent a second time in reverse winding so it shows from both
                    // sides.
                    for (int k = 3; k >= 0; k--) {
                        lineVertex(entry, consumer, q + k, 0, 0);
                    }
                }
            });
    }

    private static void quad(final PoseStack.Pose entry, final VertexConsumer consumer,
                             final float x0, final float y0, final float x1, final float y1,
                             final float z, final int argb) {
        final float[] xs = {x0, x0, x1, x1};
        final float[] ys = {y0, y1, y1, y0};
        // UVs span the full texture, so the lens image fills the quad exactly once.
        final float[] us = {0, 0, 1, 1};
        final float[] vs = {0, 1, 1, 0};
        for (int k = 0; k < 4; k++) {
            vertex(entry, consumer, xs[k], ys[k], z, us[k], vs[k], argb);
        }
        for (int k = 3; k >= 0; k--) {
            vertex(entry, consumer, xs[k], ys[k], z, us[k], vs[k], argb);
        }
    }

    private void lineVertex(final PoseStack.Pose entry, final VertexConsumer consumer,
                            final int i, final float u, final float v) {
        // All the reticle's vertices use UV (0, 0) on a white texture and are tinted black.
        vertex(entry, consumer, lineXy[i * 2], lineXy[i * 2 + 1], LINE_Z, u, v, BLACK);
    }


    private static void vertex(final PoseStack.Pose entry, final VertexConsumer consumer,
                               final float x, final float y, final float z,
                               final float u, final float v, final int argb) {
        consumer.addVertex(entry, x, y, z)
            .setColor(argb)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(15728880) // full bright
            .setNormal(entry, 0, 0, 1);
    }
}
