package com.ralvivio.v1.client.wonder;

import org.jspecify.annotations.Nullable;

/**
 * The Wonder rig's placement frames: row-major 4x4 matrices in doubles, and their 12-float oke form
 * (the top three rows, the 3x4 layout of {@link com.ralvivio.v1.oke.rig.RigMath} that {@link WonderDraw}
 * skins with).
 *
 * <p>A display matrix of {@link WonderRigs.Placement} maps rig model space (blocks, barrel along -z, as
 * {@link com.ralvivio.v1.client.firearm.MuzzleFlash} reads it) into the view's space: eye space for the
 * first-person views (x right, y up, -z ahead), the item's unit cube for the item views. Its 16 numbers
 * are read row by row; a matrix written column by column (translation in the last four) is turned round.
 */
public final class WonderFrames {
    /** Where the gun sits in eye space when the rig has no authored view: right of, below and ahead of the eye. */
    static final double HIP_X = 0.25, HIP_Y = -0.3, HIP_Z = -0.6;

    private WonderFrames() {}

    /** The same numbers widened to doubles. */
    public static double[] toDouble(float[] m) {
        double[] out = new double[m.length];
        for (int i = 0; i < m.length; i++) {
            // Every float is exactly representable as a double, so widening loses nothing.
            out[i] = m[i];
        }
        return out;
    }

    public static double[] translate(double x, double y, double z) {
        return new double[] {1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z, 0, 0, 0, 1};
    }

    /** {@code a * b}, both row-major 4x4. */
    public static double[] mul(double[] a, double[] b) {
        double[] out = new double[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                // Row r of a times column c of b. Applied to column vectors, b acts first and a
                // after.
                out[r * 4 + c] = a[r * 4] * b[c] + a[r * 4 + 1] * b[4 + c] + a[r * 4 + 2] * b[8 + c] + a[r * 4 + 3] * b[12 + c];
            }
        }
        return out;
    }

    /** The first-person eye frame of a view ({@code idle_view} or {@code iron_view}); the hip hold when absent. */
    public static double[] firstPerson(float @Nullable [] view) {
        // Without an authored view, the hip hold offset is used as a pure translation.
        return view == null ? translate(HIP_X, HIP_Y, HIP_Z) : rows(view);
    }

    /** An item view's frame: its matrix (the unit cube's centre when absent) times the uniform scale. */
    public static double[] item(float @Nullable [] matrix, float scale) {
        double[] at = matrix == null ? translate(0.5, 0.5, 0.5) : rows(matrix);
        // Scale sits on the right, so it scales model space before the view matrix. The
        // translation of at is left unchanged.
        return mul(at, new double[] {scale, 0, 0, 0, 0, scale, 0, 0, 0, 0, scale, 0, 0, 0, 0, 1});
    }

    /** The top three rows as floats: the 12-float frame the oke skinning takes. */
    public static float[] toOke(double[] m) {
        float[] out = new float[12];
        for (int i = 0; i < 12; i++) {
            // Indices 0 to 11 are the top three rows. The dropped bottom row of an affine matrix
            // is always (0, 0, 0, 1).
            out[i] = (float) m[i];
        }
        return out;
    }

    /** An authored matrix as row-major doubles, turned round when its translation sits in the last four. */
    private static double[] rows(float[] m) {
        double[] d = toDouble(m);
        // A row-major affine matrix has zeros in 12 to 14. Anything non-zero there is taken as the
        // column-major layout.
        if (d[12] == 0 && d[13] == 0 && d[14] == 0) {
            return d;
        }
        double[] t = new double[16];
        for (int i = 0; i < 16; i++) {
            // Transpose: for i = row * 4 + col, t[i] = d[col * 4 + row]. For example, t[3] = d[12]
            // moves the x translation into row 0.
            t[i] = d[(i % 4) * 4 + i / 4];
        }
        return t;
    }
}
