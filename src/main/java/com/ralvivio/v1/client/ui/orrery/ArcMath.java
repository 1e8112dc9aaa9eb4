package com.ralvivio.v1.client.ui.orrery;

/**
 * Pure angle maths for arc controls. Convention: screen y points DOWN, angles
 * are radians measured clockwise from the +x axis, and a sweep is ALWAYS
 * positive — arcs run clockwise from start. Negative sweeps are rejected
 * loudly rather than silently reinterpreted. Allocation-free.
 */
public final class ArcMath {

    private static final double TAU = 2.0 * Math.PI;

    private ArcMath() {}

    /** Wrap any angle into {@code [0, 2π)}. */
    public static double normalise(final double angle) {
        // Java's % keeps the sign of the dividend, so negative angles need the TAU added below.
        double a = angle % TAU;
        if (a < 0.0) a += TAU;
        return a;
    }

    /**
     * Where {@code (x,y)} sits along the sweep from {@code start} clockwise over
     * {@code sweep} radians, as a fraction in {@code [0,1]}. Positions OUTSIDE the
     * sweep clamp to the nearer end — a knob dragged off the arc settles on the
     * boundary rather than wrapping around.
     */
    public static double fractionOf(final double cx, final double cy, final double x, final double y,
            final double start, final double sweep) {
        if (sweep < 0.0) throw new IllegalArgumentException("sweep must be positive in this kit");
        final double angle = Math.atan2(y - cy, x - cx);
        final double rel = normalise(angle - start);
        // A zero sweep maps to 0 instead of dividing by zero.
        if (rel <= sweep) return sweep <= 0.0 ? 0.0 : rel / sweep;
        // off-sweep: clamp to whichever end is closer by angular distance
        final double toEnd = rel - sweep;
        final double toStart = TAU - rel;
        return toEnd < toStart ? 1.0 : 0.0;
    }

    /** Where fraction {@code f} of the sweep lands, for caps and tick marks. */
    public static double angleOf(final double start, final double sweep, final double f) {
        return start + sweep * Math.clamp(f, 0.0, 1.0);
    }

    /**
     * Snap a continuous value to the nearest detent, unless it sits beyond
     * {@code tolerance}. The detents need no ordering.
     */
    public static double snap(final double value, final double[] detents, final double tolerance) {
        double best = value;
        double bestDistance = Double.MAX_VALUE;
        for (final double d : detents) {
            final double distance = Math.abs(d - value);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = d;
            }
        }
        // The nearest detent is found first, and tolerance is only applied afterwards. On a tie,
        // the earliest detent in the array wins.
        return bestDistance <= tolerance ? best : value;
    }
}
