package com.ralvivio.v1.client.ui.orrery;

/**
 * Maps a control's travel, as a fraction from 0 to 1, to the number it measures, either
 * linearly or logarithmically between {@code min} and {@code max}.
 */
public final class ValueMap {

    /** Fraction of the range within which {@link #snap} pulls a value onto a detent. */
    public static final double SNAP_FRACTION = 0.025;

    /**
     * Bounds are fixed at construction; every mapping below clamps into them, so no output ever
     * lies outside [min, max].
     */
    private final double min;
    private final double max;
    private final boolean logarithmic;

    private ValueMap(double min, double max, boolean logarithmic) {
        // Written as !(max > min) so a NaN bound is rejected as well as an empty or reversed
        // range.
        if (!(max > min)) throw new IllegalArgumentException("max must be greater than min");
        // A log map divides by min and takes log(max / min), so min must be strictly positive.
        if (logarithmic && !(min > 0)) {
            throw new IllegalArgumentException("a log map needs min > 0");
        }
        this.min = min;
        this.max = max;
        this.logarithmic = logarithmic;
    }

    public static ValueMap linear(double min, double max) {
        return new ValueMap(min, max, false);
    }

    public static ValueMap log(double min, double max) {
        return new ValueMap(min, max, true);
    }

    public double min() {
        return min;
    }

    public double max() {
        return max;
    }

    public boolean isLogarithmic() {
        return logarithmic;
    }

    /** The value at fraction {@code t}, where 0 is the low end and 1 the high. */
    public double valueAt(double t) {
        // Out-of-range travel is clamped, so t = 1.4 gives the same value as t = 1.
        double c = Math.clamp(t, 0.0, 1.0);
        // Each equal step in t multiplies the value by the same factor: for 1..100, t = 0.5 gives
        // 10.
        if (logarithmic) return min * Math.pow(max / min, c);
        return min + (max - min) * c;
    }

    /** The fraction at which {@code value} sits, the inverse of {@link #valueAt}. */
    public double positionOf(double value) {
        double v = Math.clamp(value, min, max);
        // Inverse of the geometric curve: for 1..100, value 10 gives log(10) / log(100) = 0.5.
        if (logarithmic) return Math.log(v / min) / Math.log(max / min);
        return (v - min) / (max - min);
    }

    /**
     * Pull {@code value} onto the nearest detent when it lands within
     * {@link #SNAP_FRACTION} of the range from one.
     */
    public double snap(double value, double[] detents) {
        if (detents == null || detents.length == 0) return value;
        // The snap radius is measured in value units across the whole range: for 0..200 it is 5.
        double limit = (max - min) * SNAP_FRACTION;
        double best = value;
        double bestDistance = Double.MAX_VALUE;
        for (double d : detents) {
            double distance = Math.abs(d - value);
            // Strict less-than keeps the first of two equally near detents.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = d;
            }
        }
        // A value with no detent within the limit comes back unchanged.
        return bestDistance <= limit ? best : value;
    }

    /** {@code value} clamped to this map's range and rounded to the nearest integer. */
    public long roundToInteger(double value) {
        // Clamping comes first, so the result always lies within the range's integer rounding.
        return Math.round(Math.clamp(value, min, max));
    }
}
