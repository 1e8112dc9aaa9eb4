/*
 * Checks a proposed move of an upright box from one position to another and returns a Verdict.
 * judge rejects out-of-range coordinates, then moves longer than RyuseiLimits allows, then paths
 * that enter the shape from a clear start; crosses samples the path and calls touches at each
 * sample.
 */
package com.ralvivio.v1.maglev.cabin;

import com.ralvivio.v1.maglev.RyuseiLimits;

public final class CabinRule {

    public enum Verdict {
        ACCEPT,
        INVALID,
        TOO_FAR,
        INTO_CABIN,
    }

    private static final double RANGE = 3.0E7;

    private static final double SAMPLE_STEP = 0.1;
    private static final int MAX_SAMPLES = 100;

    private CabinRule() {}

    public static Verdict judge(CabinShape shape, double prevX, double prevY, double prevZ,
                                double newX, double newY, double newZ,
                                double width, double height) {
        // Written as a negated test so NaN coordinates, which fail every comparison, also yield
        // INVALID.
        if (!(Math.abs(newX) <= RANGE && Math.abs(newY) <= RANGE && Math.abs(newZ) <= RANGE)) {
            return Verdict.INVALID;
        }
        double dx = newX - prevX;
        double dy = newY - prevY;
        double dz = newZ - prevZ;
        if (dx * dx + dy * dy + dz * dz > RyuseiLimits.MAX_STEP_SQUARED) {
            return Verdict.TOO_FAR;
        }
        // A start already inside the shape is not rejected, so a box that begins stuck can still
        // move.
        if (crosses(shape, prevX, prevY, prevZ, newX, newY, newZ, width, height)
                && !touches(shape, prevX, prevY, prevZ, width, height)) {
            return Verdict.INTO_CABIN;
        }
        return Verdict.ACCEPT;
    }

    static boolean touches(CabinShape shape, double x, double y, double z,
                           double width, double height) {
        double hw = width / 2.0;
        // Shrinking by e on every side lets flush contact with a surface pass as not touching.
        double e = 1.0E-5;
        return shape.intersects(x - hw + e, y + e, z - hw + e,
            x + hw - e, y + height - e, z + hw - e);
    }

    static boolean crosses(CabinShape shape, double prevX, double prevY, double prevZ,
                           double newX, double newY, double newZ,
                           double width, double height) {
        double dx = newX - prevX;
        double dy = newY - prevY;
        double dz = newZ - prevZ;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // One sample per 0.1 of distance, capped at 100; a 25-unit move gives 250, cut to 100
        // samples 0.25 apart.
        int n = (int) Math.ceil(dist / SAMPLE_STEP);
        if (n < 1) {
            n = 1;
        }
        if (n > MAX_SAMPLES) {
            n = MAX_SAMPLES;
        }
        // Starting at i = 1 skips the start position and always tests the end point.
        for (int i = 1; i <= n; i++) {
            double t = (double) i / n;
            if (touches(shape, prevX + dx * t, prevY + dy * t, prevZ + dz * t, width, height)) {
                return true;
            }
        }
        return false;
    }
}
