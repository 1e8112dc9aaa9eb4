package com.ralvivio.v1.client.ui.orrery;

/**
 * The "squircle" corner shape as a table. Instead of running {@code pow} for every row of the corners, the inset of
 * each row is precomputed once per radius and reused.
 *
 * The shape is the superellipse {@code (x/r)⁵ + (y/r)⁵ = 1}.
 *
 * Read-only: the table is built once; lookups are only an array access.
 */
public final class SquircleTable {

    /** The exponent of the superellipse: 5 = the classic squircle, between a circle and the square. */
    public static final double EXPONENT = 5.0;

    /** The largest radius with a precomputed row; anything above is clamped to it. */
    public static final int MAX_RADIUS = 256;

    /** {@code INSETS[r][j]} = pixel inset of row {@code j} for the radius {@code r}. Populated in {@code <clinit>}. */
    private static final int[][] INSETS = new int[MAX_RADIUS + 1][];

    static {
        // Radius 0 gets an empty row.
        for (int r = 0; r <= MAX_RADIUS; r++) {
            // Every radius from 0 to MAX_RADIUS gets its own row, so insets() can index any
            // clamped radius without a null check.
            INSETS[r] = build(r);
        }
    }

    private SquircleTable() { /* utility */ }

    /**
     * Builds the inset row for the radius {@code r}: inset = r - r·(1-(u)^exp)^(1/exp).
     */
    private static int[] build(int r) {
        // The row has exactly r entries, one per pixel row of the corner; radius 0 yields a
        // zero-length array, not null.
        final int[] row = new int[Math.max(r, 0)];
        for (int j = 0; j < r; j++) {
            // Distance from the centre of the pixel row, as a coefficient of [0,1] — (r - j - 0.5) / r.
            final double u = (r - j - 0.5) / (double) r;
            // The inversion of x as a function of y: x = r · (1 - u^5)^(1/5). With u of 0 (centre) this yields x = r
            // (the centre is not clipped) and with u of 1 (edge) x = 0 (the corner is clipped to zero).
            final double v = r * Math.pow(1.0 - Math.pow(u, EXPONENT), 1.0 / EXPONENT);
            // Rounding to the nearest pixel; for r = 1 the single row has u = 0.5, v ≈ 0.99, so
            // the inset rounds to 0.
            final int inset = (int) Math.round(r - v);
            // Clamping keeps every inset within [0, r] even if rounding overshoots at the edges.
            row[j] = Math.max(0, Math.min(r, inset));
        }
        return row;
    }

    /** The array of insets for this radius, clamped to [0, MAX_RADIUS] (should not be modified). */
    public static int[] insets(int r) {
        // Negative radii map to the empty row and radii above 256 reuse the 256 row, so the corner
        // stops growing past that size.
        final int clamped = Math.clamp(r, 0, MAX_RADIUS);
        return INSETS[clamped];
    }

    /**
     * The inset of row {@code j} for the radius {@code r}: {@code 0} if out of range.
     */
    public static int inset(int r, int j) {
        final int[] row = insets(r);
        // Rows outside the corner have no inset, which lets callers loop past the radius without
        // bounds checks.
        return (j >= 0 && j < row.length) ? row[j] : 0;
    }

    /**
     * The radius of the inner well for an outer radius and a {@code padding}, clamped to {@code 0}.
     */
    public static int innerRadius(int outerRadius, int padding) {
        // With padding larger than the outer radius the inner well has square corners (radius 0)
        // instead of a negative radius.
        return Math.max(0, outerRadius - padding);
    }
}
