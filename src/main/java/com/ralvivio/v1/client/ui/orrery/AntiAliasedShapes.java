package com.ralvivio.v1.client.ui.orrery;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Anti-aliased discs, arcs and polylines drawn as 1-px-high column fills.
 * Each column is filled with its base colour's alpha scaled by its sub-pixel
 * coverage, quantised to {@link #LEVELS} steps, and runs of equal colour are
 * merged into a single fill. Arcs and polylines get round caps from the
 * distance to their end points. Spans wider than {@link #MAX_COLUMNS} columns
 * are not drawn. Allocation-free.
 */
public final class AntiAliasedShapes {

    private static final int LEVELS = 16;

    /** Max column span handled allocation-free; wider spans are skipped. */
    private static final int MAX_COLUMNS = 1024;

    /**
     * Scratch buffers shared by every call, so drawing is allocation-free but not reentrant: only
     * one shape may be in progress at a time, from a single thread.
     */
    private static final double[] COVER = new double[MAX_COLUMNS];
    private static final int[] COLOUR = new int[MAX_COLUMNS];

    private AntiAliasedShapes() {}

    /** Scale alpha by the quantised coverage; fully transparent → 0 (skipped). */
    private static int shade(final int base, final double cover) {
        // Coverage is clamped before quantising, so a column deep inside a wide band gets the full
        // base alpha. For example, a cover of 0.4 gives q = round(6.4) = 6, i.e. 6/16 of the
        // alpha.
        final int q = (int) Math.round(Math.clamp(cover, 0.0, 1.0) * LEVELS);
        // A colour of 0 is the "skip" marker read by emit, so a column whose coverage rounds to
        // zero is never filled.
        if (q <= 0) return 0;
        // Integer division rounds down. With base alpha 255 and q = 6, the opacity is 1530 / 16 =
        // 95.
        final int opacity = ((base >>> 24) & 0xFF) * q / LEVELS;
        return OrreryTheme.withOpacity(base, opacity);
    }

    /** Fill one resolved span of columns, skipping transparent and merging runs. */
    private static void emit(final GuiGraphicsExtractor g, final int x0, final int y, final int n) {
        // Runs of equal colour collapse into one fill call. A transparent run still advances c, so
        // gaps cost no draw.
        for (int c = 0; c < n; ) {
            final int colour = COLOUR[c];
            int end = c + 1;
            while (end < n && COLOUR[end] == colour) end++;
            if (colour != 0) {
                // The fill's right edge is exclusive, which makes a run from c to end exactly end
                // - c pixels wide.
                g.fill(x0 + c, y, x0 + end, y + 1, colour);
            }
            c = end;
        }
    }

    /**
     * Solid anti-aliased disc. Coverage per column is averaged over four
     * sample rows inside each pixel row.
     */
    public static void disc(final GuiGraphicsExtractor g, final double cx, final double cy, final double r,
            final int argb) {
        if (r <= 0.0) return;
        // The one-pixel margin on each side ensures that partly covered edge pixels still fall
        // inside the span.
        final int x0 = (int) Math.floor(cx - r - 1.0);
        final int x1 = (int) Math.ceil(cx + r + 1.0);
        final int n = x1 - x0;
        // A span beyond MAX_COLUMNS would overrun the shared buffers, so the disc is dropped
        // instead.
        if (n <= 0 || n > MAX_COLUMNS) return;
        final int y0 = (int) Math.floor(cy - r - 1.0);
        final int y1 = (int) Math.ceil(cy + r + 1.0);
        for (int y = y0; y < y1; y++) {
            // four row samples: each adds its span's overlap to the touched columns
            for (int c = 0; c < n; c++) {
                // COVER accumulates across the four samples, so it must be cleared for every pixel
                // row.
                COVER[c] = 0.0;
            }
            for (int k = 0; k < 4; k++) {
                // Samples sit at the quarter-pixel centres, 0.125, 0.375, 0.625 and 0.875, of row
                // y.
                final double sy = y + (k + 0.5) / 4.0;
                final double dy = sy - cy;
                final double inside = r * r - dy * dy;
                // This sample line misses the circle, so it adds no coverage.
                if (inside <= 0.0) continue;
                final double half = Math.sqrt(inside);
                final double left = cx - half;
                final double right = cx + half;
                // Only the columns the chord touches are visited. The clamps keep the indexes
                // inside [0, n).
                final int c0 = Math.max(0, (int) Math.floor(left) - x0);
                final int c1 = Math.min(n - 1, (int) Math.floor(right) - x0);
                for (int c = c0; c <= c1; c++) {
                    final double px = x0 + c;
                    final double overlap = Math.min(right, px + 1.0) - Math.max(left, px);
                    // Each sample contributes at most a quarter, so four full chords give a cover
                    // of exactly 1.0.
                    if (overlap > 0.0) COVER[c] += overlap * 0.25;
                }
            }
            for (int c = 0; c < n; c++) {
                COLOUR[c] = shade(argb, COVER[c]);
            }
            emit(g, x0, y, n);
        }
    }

    /**
     * Round-capped anti-aliased arc ring of the given {@code width}, centred on
     * {@code radius}, running clockwise (y-down, radians) from {@code start}
     * over a positive {@code sweep} as defined by {@link ArcMath}.
     */
    public static void arc(final GuiGraphicsExtractor g, final double cx, final double cy, final double radius,
            final double start, final double sweep, final double width, final int argb) {
        if (radius <= 0.0 || width <= 0.0 || sweep <= 0.0) return;
        final double hw = width / 2.0;
        // The box pads the ring's outer radius by half the width plus one pixel for the
        // antialiasing fringe.
        final int x0 = (int) Math.floor(cx - radius - hw - 1.0);
        final int x1 = (int) Math.ceil(cx + radius + hw + 1.0);
        final int y0 = (int) Math.floor(cy - radius - hw - 1.0);
        final int y1 = (int) Math.ceil(cy + radius + hw + 1.0);
        final int n = x1 - x0;
        if (n <= 0 || n > MAX_COLUMNS) return;
        // These are the centre-line end points that round caps measure distance from.
        final double ex0 = cx + Math.cos(start) * radius;
        final double ey0 = cy + Math.sin(start) * radius;
        final double end = start + sweep;
        final double ex1 = cx + Math.cos(end) * radius;
        final double ey1 = cy + Math.sin(end) * radius;

        for (int y = y0; y < y1; y++) {
            final double py = y + 0.5;
            for (int c = 0; c < n; c++) {
                final double px = x0 + c + 0.5;
                final double dx = px - cx;
                final double dy = py - cy;
                final double dist = Math.sqrt(dx * dx + dy * dy);
                // This is the distance from the ring's centre line. Adding 0.5 to hw - radial
                // below gives a half-pixel ramp on each side.
                final double radial = Math.abs(dist - radius);
                if (radial > hw + 1.0) { // too far from the ring; no cap can reach here either
                    COLOUR[c] = 0;
                    continue;
                }
                // The angle is relative to start and wrapped into [0, 2π), so it compares directly
                // with the positive sweep.
                final double rel = ArcMath.normalise(Math.atan2(dy, dx) - start);
                final double cover;
                if (rel <= sweep) {
                    cover = hw - radial + 0.5; // inside the sweep: distance to the centre line
                } else {
                    // Outside the sweep, a pixel can only be covered by the cap disc around the
                    // nearer end point.
                    final double toStart = Math.hypot(px - ex0, py - ey0);
                    final double toEnd = Math.hypot(px - ex1, py - ey1);
                    cover = hw - Math.min(toStart, toEnd) + 0.5; // round-cap coverage from the nearest end point
                }
                COLOUR[c] = shade(argb, cover);
            }
            emit(g, x0, y, n);
        }
    }

    /**
     * Variable-width band along the centreline {@code xs/ys} (first {@code n}
     * entries used), with full widths {@code widths} interpolated along each
     * segment and round caps at both ends. Colours interpolate
     * {@code colourA → colourB} by arc-length fraction.
     */
    public static void polyline(final GuiGraphicsExtractor g, final double[] xs, final double[] ys,
            final double[] widths, final int n, final int colourA, final int colourB) {
        if (n < 2) return;
        // The bounding box of the centreline plus half the widest width bounds every covered
        // pixel.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double maxW = 0.0;
        for (int i = 0; i < n; i++) {
            minX = Math.min(minX, xs[i]);
            maxX = Math.max(maxX, xs[i]);
            minY = Math.min(minY, ys[i]);
            maxY = Math.max(maxY, ys[i]);
            maxW = Math.max(maxW, widths[i]);
        }
        final double pad = maxW / 2.0 + 1.0;
        final int x0 = (int) Math.floor(minX - pad);
        final int x1 = (int) Math.ceil(maxX + pad);
        final int y0 = (int) Math.floor(minY - pad);
        final int y1 = (int) Math.ceil(maxY + pad);
        final int width = x1 - x0;
        if (width <= 0 || width > MAX_COLUMNS) return;
        double totalLength = 0.0;
        for (int i = 0; i < n - 1; i++) totalLength += Math.hypot(xs[i + 1] - xs[i], ys[i + 1] - ys[i]);
        // The floor keeps the arc-length fraction finite when every point coincides.
        totalLength = Math.max(totalLength, 1.0e-6);

        for (int y = y0; y < y1; y++) {
            final double py = y + 0.5;
            for (int c = 0; c < width; c++) {
                final double px = x0 + c + 0.5;
                double bestD = Double.MAX_VALUE;
                double bestHalf = 0.0;
                double bestAlong = 0.0;
                double along = 0.0;
                for (int i = 0; i < n - 1; i++) {
                    final double ax = xs[i];
                    final double ay = ys[i];
                    final double bx = xs[i + 1];
                    final double by = ys[i + 1];
                    final double dx = bx - ax;
                    final double dy = by - ay;
                    final double len2 = dx * dx + dy * dy;
                    // t projects the pixel onto the segment, clamped to its ends, so end points
                    // act as round caps. A zero-length segment uses its first point.
                    final double t =
                            len2 <= 0.0 ? 0.0 : Math.clamp(((px - ax) * dx + (py - ay) * dy) / len2, 0.0, 1.0);
                    final double qx = ax + dx * t - px;
                    final double qy = ay + dy * t - py;
                    final double d = Math.sqrt(qx * qx + qy * qy);
                    // Strict < means that on a tie the earlier segment wins, which keeps colour
                    // and width continuous at shared joints.
                    if (d < bestD) {
                        bestD = d;
                        // The width is interpolated at the same t as the nearest point. For
                        // example, widths 4 and 8 at t = 0.5 give a half-width of 3.
                        bestHalf = (widths[i] + (widths[i + 1] - widths[i]) * t) / 2.0;
                        // This is the distance along the whole line to the nearest point, used for
                        // the colour gradient.
                        bestAlong = along + Math.sqrt(len2) * t;
                    }
                    along += Math.sqrt(len2);
                }
                final double cover = bestHalf - bestD + 0.5;
                if (cover <= 0.0) {
                    COLOUR[c] = 0;
                    continue;
                }
                final double f = Math.clamp(bestAlong / totalLength, 0.0, 1.0);
                COLOUR[c] = shade(mix(colourA, colourB, f), cover);
            }
            emit(g, x0, y, width);
        }
    }

    /** Per-channel ARGB blend, {@code f} clamped to {@code [0,1]}. */
    public static int mix(final int a, final int b, final double f) {
        final double t = Math.clamp(f, 0.0, 1.0);
        // Each channel is interpolated separately with rounding. For example, mixing alpha 0 and
        // 255 at f = 0.5 gives 128.
        final int aa = (int) Math.round(((a >>> 24) & 0xFF) * (1.0 - t) + ((b >>> 24) & 0xFF) * t);
        final int ar = (int) Math.round(((a >>> 16) & 0xFF) * (1.0 - t) + ((b >>> 16) & 0xFF) * t);
        final int ag = (int) Math.round(((a >>> 8) & 0xFF) * (1.0 - t) + ((b >>> 8) & 0xFF) * t);
        final int ab = (int) Math.round((a & 0xFF) * (1.0 - t) + (b & 0xFF) * t);
        // Each channel stays in 0..255 after clamping t, so the shifts never collide.
        return (aa << 24) | (ar << 16) | (ag << 8) | ab;
    }
}
