/*
 * A VertexConsumer that collects positions in groups of four and, at the fourth, writes them to
 * the wrapped consumer with the ghost colour, fixed UVs and the ghost alpha. Incoming colour, UV,
 * lightmap and line width are discarded. A vertex from addVertex stays staged until the next
 * addVertex or flush commits it. Callers must flush after the last vertex so its corner counts and
 * no partial quad carries over.
 */
package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Re-tints whatever a block-entity renderer emits to the ghost ARGB: buffers
 * each 4-vertex quad, shades it by the first normal given for it (a flat 0.9
 * without one) and re-emits it with fixed corner UVs.
 */
final class GhostConsumer implements VertexConsumer {

    /**
     * Same corner order as the UVs in BlueprintGhosts.quad, so both ghost paths map textures
     * alike.
     */
    private static final float[] U = {0, 0, 1, 1};
    private static final float[] V = {0, 1, 1, 0};

    private final VertexConsumer out;
    private final int red;
    private final int green;
    private final int blue;
    private final int alpha;

    /**
     * xyz of up to four committed corners; count says how many are filled.
     */
    private final float[] corners = new float[3 * 4];
    private int count;
    /**
     * A staged vertex stays pending so a setNormal call after addVertex still applies before the
     * corner is committed.
     */
    private boolean pending;
    private float x;
    private float y;
    private float z;
    private boolean hasNormal;
    private float normalY;

    GhostConsumer(final VertexConsumer out, final int argb) {
        this.out = out;
        // The unsigned shift keeps an 0xFF alpha as 255 instead of a negative value.
        this.alpha = argb >>> 24;
        this.red = (argb >> 16) & 0xFF;
        this.green = (argb >> 8) & 0xFF;
        this.blue = argb & 0xFF;
    }

    /**
     * Example: ny 1 gives 1.0, ny 0 gives 0.78, ny −1 gives 0.56.
     */
    static float shade(final float ny) {
        return 0.78f + 0.22f * ny;
    }

    @Override
    public VertexConsumer addVertex(final float vx, final float vy, final float vz) {
        // Committing first finalises the previous vertex once all its attributes have been set.
        commit();
        x = vx;
        y = vy;
        z = vz;
        pending = true;
        return this;
    }

    /**
     * The bulk form commits immediately; its colour, UV, overlay and light arguments are ignored.
     */
    public void addVertex(final float vx, final float vy, final float vz, final int color,
            final float u, final float v, final int ou, final int ov,
            final float nx, final float ny, final float nz) {
        addVertex(vx, vy, vz);
        setNormal(nx, ny, nz);
        commit();
    }

    /**
     * Only the first normal of a quad is kept; it resets when the quad completes or on flush.
     */
    public VertexConsumer setNormal(final float nx, final float ny, final float nz) {
        if (!hasNormal) {
            hasNormal = true;
            normalY = ny;
        }
        return this;
    }

    @Override
    public VertexConsumer setColor(final int r, final int g, final int b, final int a) {
        return this;
    }

    @Override
    public VertexConsumer setColor(final int color) {
        return this;
    }

    @Override
    public VertexConsumer setUv(final float u, final float v) {
        return this;
    }

    public VertexConsumer setUv1(final int u, final int v) {
        return this;
    }

    public VertexConsumer setUv2(final int u, final int v) {
        return this;
    }

    public VertexConsumer setUv3(final float u, final float v) {
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(final float width) {
        return this;
    }

    /**
     * Commits any staged vertex, then discards a quad with fewer than four corners by resetting
     * count.
     */
    void flush() {
        commit();
        count = 0;
        hasNormal = false;
    }

    private void commit() {
        if (!pending) {
            return;
        }
        pending = false;
        corners[count * 3] = x;
        corners[count * 3 + 1] = y;
        corners[count * 3 + 2] = z;
        count++;
        if (count == 4) {
            // Example: SHORT_ARGB with no normal gives s 0.9, so r 255 becomes 230, g 178 becomes
            // 160 and b 63 becomes 57, with alpha staying 128.
            final float s = hasNormal ? shade(normalY) : 0.9f;
            final int r = Math.round(red * s);
            final int g = Math.round(green * s);
            final int b = Math.round(blue * s);
            for (int i = 0; i < 4; i++) {
                out.addVertex(corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2])
                        .setUv(U[i], V[i]).setColor(r, g, b, alpha);
            }
            count = 0;
            hasNormal = false;
        }
    }
}
