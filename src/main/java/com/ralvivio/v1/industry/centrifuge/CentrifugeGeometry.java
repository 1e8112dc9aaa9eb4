package com.ralvivio.v1.industry.centrifuge;

/**
 * The centrifuge's motion as pure functions of {@link CentrifugeRotor}'s
 * scalars.
 */
public final class CentrifugeGeometry {
    private CentrifugeGeometry() {}

    /** Bucket tilt at full speed, degrees. Tilt grows with the square of
     *  speed. */
    public static final double MAX_TILT_DEGREES = 70.0;

    public static double tilt(final double speed) {
        // Speeds outside [0, 1] are clamped first, so half speed gives 70 * 0.25 = 17.5 degrees
        // and any speed above 1 gives exactly 70.
        final double s = Math.clamp(speed, 0.0, 1.0);
        return MAX_TILT_DEGREES * s * s;
    }

    /** Each bucket's hinge axis as an {axis index, sign} pair, chosen by the
     *  bucket index modulo four. The sign decides which way the bucket
     *  swings. */
    public static int[] bucketAxis(final int k) {
        // Only the low two bits count, so a negative index still maps onto one of the four cases.
        return switch (k & 3) {
            case 0 -> new int[] {2, 1};
            case 1 -> new int[] {0, -1};
            case 2 -> new int[] {2, -1};
            default -> new int[] {0, 1};
        };
    }

    /** The bucket's signed opening angle in degrees. */
    public static double bucketDegrees(final int k, final double tilt) {
        // Buckets 0 and 3 open by +tilt, buckets 1 and 2 by -tilt.
        return bucketAxis(k)[1] * tilt;
    }

    /** Bowl rotation, degrees: the spin value is used as is. */
    public static double rotorDegrees(final double spin) {
        return spin;
    }
}
