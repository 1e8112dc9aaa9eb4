package com.ralvivio.v1.oke.rig;

/**
 * The rig's float math: trigonometry in degrees and 3x4 affine transforms, each stored as a row-major
 * 12-vector starting at an offset.
 */
public final class RigMath {

    /** Floats in a row-major 3x4 affine matrix. The implied bottom row 0 0 0 1 is not stored. */
    public static final int MATRIX_FLOATS = 12;

    private static final double RADIANS_PER_DEGREE = Math.PI / 180.0;

    private RigMath() {}

    /** Sine of an angle in degrees. The angle is reduced to within 45 degrees of a quarter turn,
     *  then evaluated with the Taylor polynomial of {@link #sinSmall} or {@link #cosSmall}. */
    public static double sinDeg(double degrees) {
        // Reduce to [0, 360) so negative angles and multiples of a full turn land in one range;
        // for example -30 becomes 330.
        double r = degrees - 360.0 * Math.floor(degrees / 360.0);
        // Round to the nearest quarter turn, so quadrant is 0 to 4; 330 gives 4, which the mask
        // below treats as 0.
        int quadrant = (int) Math.floor((r + 45.0) / 90.0);
        // The remainder lies within plus or minus 45 degrees, where the short polynomials stay
        // accurate; 330 gives -30 degrees in radians.
        double x = (r - 90.0 * quadrant) * RADIANS_PER_DEGREE;
        return switch (quadrant & 3) {
            case 0 -> sinSmall(x);
            case 1 -> cosSmall(x);
            case 2 -> -sinSmall(x);
            default -> -cosSmall(x);
        };
    }

    /**
     * Cosine of an angle in degrees, reduced the same way as sinDeg, with the quadrant cases
     * shifted a quarter turn.
     */
    public static double cosDeg(double degrees) {
        double r = degrees - 360.0 * Math.floor(degrees / 360.0);
        int quadrant = (int) Math.floor((r + 45.0) / 90.0);
        double x = (r - 90.0 * quadrant) * RADIANS_PER_DEGREE;
        return switch (quadrant & 3) {
            case 0 -> cosSmall(x);
            case 1 -> -sinSmall(x);
            case 2 -> -cosSmall(x);
            default -> sinSmall(x);
        };
    }

    /**
     * Taylor series of sine through the x^13 term, in Horner form; only meant for |x| up to pi/4.
     */
    private static double sinSmall(double x) {
        double x2 = x * x;
        return x * (1.0 + x2 * (-0.16666666666666666
                + x2 * (0.008333333333333333
                + x2 * (-0.0001984126984126984
                + x2 * (2.7557319223985893e-06
                + x2 * (-2.505210838544172e-08
                + x2 * 1.6059043836821613e-10))))));
    }

    /**
     * Taylor series of cosine through the x^14 term, in Horner form; only meant for |x| up to
     * pi/4.
     */
    private static double cosSmall(double x) {
        double x2 = x * x;
        return 1.0 + x2 * (-0.5
                + x2 * (0.041666666666666664
                + x2 * (-0.001388888888888889
                + x2 * (2.48015873015873e-05
                + x2 * (-2.755731922398589e-07
                + x2 * (2.08767569878681e-09
                + x2 * -1.1470745597729725e-11))))));
    }

    /** Write the identity transform at {@code off}. */
    public static void identity(float[] m, int off) {
        m[off] = 1;
        m[off + 1] = 0;
        m[off + 2] = 0;
        m[off + 3] = 0;
        m[off + 4] = 0;
        m[off + 5] = 1;
        m[off + 6] = 0;
        m[off + 7] = 0;
        m[off + 8] = 0;
        m[off + 9] = 0;
        m[off + 10] = 1;
        m[off + 11] = 0;
    }

    /**
     * {@code dst = a * b} for 3x4 affine transforms, each a row-major 12-vector starting at its offset. The bottom row is implied and not written.
     *
     * {@code dst} may be {@code a} or {@code b}: every element is read before any is written.
     */
    public static void multiply(float[] a, int aOff, float[] b, int bOff, float[] dst, int dstOff) {
        // All twelve entries of both inputs are loaded before any store, which is what allows dst
        // to alias a or b.
        float a00 = a[aOff], a01 = a[aOff + 1], a02 = a[aOff + 2], a03 = a[aOff + 3];
        float a10 = a[aOff + 4], a11 = a[aOff + 5], a12 = a[aOff + 6], a13 = a[aOff + 7];
        float a20 = a[aOff + 8], a21 = a[aOff + 9], a22 = a[aOff + 10], a23 = a[aOff + 11];

        float b00 = b[bOff], b01 = b[bOff + 1], b02 = b[bOff + 2], b03 = b[bOff + 3];
        float b10 = b[bOff + 4], b11 = b[bOff + 5], b12 = b[bOff + 6], b13 = b[bOff + 7];
        float b20 = b[bOff + 8], b21 = b[bOff + 9], b22 = b[bOff + 10], b23 = b[bOff + 11];

        dst[dstOff] = a00 * b00 + a01 * b10 + a02 * b20;
        dst[dstOff + 1] = a00 * b01 + a01 * b11 + a02 * b21;
        dst[dstOff + 2] = a00 * b02 + a01 * b12 + a02 * b22;
        // Only the translation column picks up a's own translation, because b's implied bottom row
        // is 0 0 0 1.
        dst[dstOff + 3] = a00 * b03 + a01 * b13 + a02 * b23 + a03;

        dst[dstOff + 4] = a10 * b00 + a11 * b10 + a12 * b20;
        dst[dstOff + 5] = a10 * b01 + a11 * b11 + a12 * b21;
        dst[dstOff + 6] = a10 * b02 + a11 * b12 + a12 * b22;
        dst[dstOff + 7] = a10 * b03 + a11 * b13 + a12 * b23 + a13;

        dst[dstOff + 8] = a20 * b00 + a21 * b10 + a22 * b20;
        dst[dstOff + 9] = a20 * b01 + a21 * b11 + a22 * b21;
        dst[dstOff + 10] = a20 * b02 + a21 * b12 + a22 * b22;
        dst[dstOff + 11] = a20 * b03 + a21 * b13 + a22 * b23 + a23;
    }

    /** {@code dst = m * (x, y, z, 1)}. */
    public static void transformPoint(float[] m, int off, float x, float y, float z, float[] dst, int dstOff) {
        // The point's implied w of 1 adds the translation column; dst may alias the source because
        // all three results are computed first.
        float tx = m[off] * x + m[off + 1] * y + m[off + 2] * z + m[off + 3];
        float ty = m[off + 4] * x + m[off + 5] * y + m[off + 6] * z + m[off + 7];
        float tz = m[off + 8] * x + m[off + 9] * y + m[off + 10] * z + m[off + 11];
        dst[dstOff] = tx;
        dst[dstOff + 1] = ty;
        dst[dstOff + 2] = tz;
    }
}
