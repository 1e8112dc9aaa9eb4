package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

/**
 * Vertex helpers for the circle effect quads: position, UV and colour.
 */
final class CircleQuads {
    /**
     * Holds only static helpers and is never built.
     */
    private CircleQuads() {
    }

    /** A square of half-size {@code half}, turned by {@code angle} radians. */
    static void quad(PoseStack.Pose pose, VertexConsumer consumer, float half, float angle, int argb) {
        // The corners come from (±half, ±half) turned by angle; at angle 0 they are (−h,−h),
        // (h,−h), (h,h), (−h,h).
        float c = Mth.cos(angle) * half;
        float s = Mth.sin(angle) * half;
        // Counter-clockwise winding with UVs fixed to the corners, so the texture turns along with
        // the quad.
        consumer.addVertex(pose, -c + s, -s - c, 0f).setUv(0f, 1f).setColor(argb);
        consumer.addVertex(pose,  c + s,  s - c, 0f).setUv(1f, 1f).setColor(argb);
        consumer.addVertex(pose,  c - s,  s + c, 0f).setUv(1f, 0f).setColor(argb);
        consumer.addVertex(pose, -c - s, -s + c, 0f).setUv(0f, 0f).setColor(argb);
    }

    /** A vertical quad standing on its bottom edge — a flame column. */
    static void column(PoseStack.Pose pose, VertexConsumer consumer, float width, float height, int argb) {
        float w = width / 2f;
        // The base sits at y 0 on the local origin, so the column rises from the entity's
        // position.
        consumer.addVertex(pose, -w, 0f, 0f).setUv(0f, 1f).setColor(argb);
        consumer.addVertex(pose,  w, 0f, 0f).setUv(1f, 1f).setColor(argb);
        consumer.addVertex(pose,  w, height, 0f).setUv(1f, 0f).setColor(argb);
        consumer.addVertex(pose, -w, height, 0f).setUv(0f, 0f).setColor(argb);
    }

    /** Packs the rgb of {@code rgb01} with alpha {@code m} (0–1), clamped to a byte. */
    static int argb(int rgb01, float m) {
        // Alpha is clamped to 0–255 so m outside 0–1 cannot spill into the colour bits, e.g. m 0.5
        // gives 128.
        return Math.clamp(Math.round(m * 255f), 0, 255) << 24 | (rgb01 & 0xFFFFFF);
    }
}
