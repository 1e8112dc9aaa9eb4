package com.ralvivio.v1.client.ui.orrery;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The squircle: a rectangle whose corners are rounded with the insets from
 * {@link SquircleTable} rather than with a circular arc.
 *
 * <p>Everything here is a row strategy: for each scanline a corner cuts, plain fills. There is
 * no per-pixel coverage to average, so the solid interior of each corner row is painted as one
 * run.</p>
 */
public final class Squircle {

    private Squircle() {}

    /** The radius, limited to half the shorter side and to 256. */
    private static int clampRadius(final int x0, final int y0, final int x1, final int y1, final int radius) {
        // The limit is half the shorter side, so the top and bottom corners never overlap; for
        // example a 40×30 box caps the radius at 15.
        final int limit = Math.min((x1 - x0) / 2, (y1 - y0) / 2);
        return Math.clamp(radius, 0, Math.min(limit, 256));
    }

    /** The rounded rectangle, filled row by row through the corners and as one block between them. */
    public static void fill(final GuiGraphicsExtractor g, final int x0, final int y0, final int x1, final int y1, final int radius, final int colour) {
        final int r = clampRadius(x0, y0, x1, y1, radius);
        // With no radius, the plain rectangle is filled in one call.
        if (r <= 0) {
            g.fill(x0, y0, x1, y1, colour);
            return;
        }
        final int[] ins = SquircleTable.insets(r);
        // Each corner row is trimmed by its inset, the top rows counting down from y0 and the
        // bottom rows up from y1.
        for (int j = 0; j < r; j++) {
            final int i = ins[j];
            g.fill(x0 + i, y0 + j, x1 - i, y0 + j + 1, colour);
            g.fill(x0 + i, y1 - 1 - j, x1 - i, y1 - j, colour);
        }
        // The middle band between the corner rows is filled in one block.
        g.fill(x0, y0 + r, x1, y1 - r, colour);
    }

    /**
     * The one-pixel rim, stroked in two tones: the top and left edges in the lit tone, the
     * bottom and right edges in the shade.
     *
     * <p>The corners are stroked row by row from the inset table, each row spanning from its
     * own inset to the previous row's, so the curve stays closed. The top corners take the lit
     * tone for their upper half and the shade below it; the bottom corners are all shade.</p>
     */
    public static void rim(final GuiGraphicsExtractor g, final int x0, final int y0, final int x1, final int y1,
                           final int radius, final int lit, final int shade) {
        final int r = clampRadius(x0, y0, x1, y1, radius);
        // With no radius only the top and bottom edges are drawn; no sides.
        if (r <= 0) {
            g.fill(x0, y0, x1, y0 + 1, lit);
            g.fill(x0, y1 - 1, x1, y1, shade);
            return;
        }
        final int[] ins = SquircleTable.insets(r);
        final int half = r / 2;
        g.fill(x0 + r, y0, x1 - r, y0 + 1, lit);
        g.fill(x0 + r, y1 - 1, x1 - r, y1, shade);
        g.fill(x0, y0 + r, x0 + 1, y1 - r, lit);
        g.fill(x1 - 1, y0 + r, x1, y1 - r, shade);
        for (int j = 0; j < r; j++) {
            final int i = ins[j];
            // Each row reaches back to the previous row's inset, or at least one pixel, so steep
            // parts of the curve leave no gaps; the first row reaches to r to meet the straight
            // edge.
            final int reach = Math.max(i + 1, j == 0 ? r : ins[j - 1]);
            // Upper rows of the top corners are lit, the rest of the corners are in shade.
            final int topColour = j < half ? lit : shade;
            final int bottomColour = shade;
            g.fill(x0 + i, y0 + j, x0 + reach, y0 + j + 1, topColour);
            g.fill(x1 - reach, y0 + j, x1 - i, y0 + j + 1, topColour);
            g.fill(x0 + i, y1 - 1 - j, x0 + reach, y1 - j, bottomColour);
            g.fill(x1 - reach, y1 - 1 - j, x1 - i, y1 - j, bottomColour);
        }
    }

    /**
     * The catchlight: a one-pixel line on the second row, across the straight part of the top
     * edge, so it does not stack on the rim's own top row.
     */
    public static void catchlight(final GuiGraphicsExtractor g, final int x0, final int y0, final int x1, final int y1,
                                  final int radius, final int colour) {
        final int r = clampRadius(x0, y0, x1, y1, radius);
        // The line spans only the straight part between the corners, so it never crosses the
        // curve.
        g.fill(x0 + r, y0 + 1, x1 - r, y0 + 2, colour);
    }
}
