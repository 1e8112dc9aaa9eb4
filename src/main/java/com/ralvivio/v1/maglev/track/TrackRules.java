/*
 * Decides whether a relative node list may form a line and computes a line's speed. judgeGeometry
 * first checks node spacing and count on the raw coordinates, then bakes a path and checks its
 * minimum radius and maximum slope. The first failing check decides the result. Only OK, SPACING,
 * TOO_MANY, RADIUS and SLOPE are returned here.
 */
package com.ralvivio.v1.maglev.track;

import com.ralvivio.v1.maglev.RyuseiLimits;

/**
 * 線の連結可否判定と線速度の上限．
 */
public final class TrackRules {

    private TrackRules() {
    }

    public enum Link {
        OK, SAME, SPACING, DEGREE, LOOP, TOO_MANY, RADIUS, SLOPE, BUSY
    }

    /** 線の最小曲率半径 [blocks]． */
    private static final double MIN_CURVE_RADIUS = 200.0;

    /** 最大勾配の sin（約 6°）． */
    private static final double FINISHED_MAX_SLOPE_SIN = 0.10452846326765347;

    public static Link judgeGeometry(double[] relative) {
        Link spacing = judgeSpacing(relative);
        if (spacing != Link.OK) return spacing;
        // The relative coordinates are baked with a zero anchor, and only the radius and slope of
        // the result are read.
        return judgeBaked(TrackBake.bake(0.0, 0.0, 0.0, relative));
    }

    public static Link judgeSpacing(double[] relative) {
        int n = relative.length / 3;
        // Fewer than two nodes cannot form a segment. Integer division also drops any trailing
        // values that do not make a full xyz triple.
        if (n < 2) return Link.SPACING;
        for (int i = 0; i < n - 1; i++) {
            double dx = relative[3 * (i + 1)] - relative[3 * i];
            double dy = relative[3 * (i + 1) + 1] - relative[3 * i + 1];
            double dz = relative[3 * (i + 1) + 2] - relative[3 * i + 2];
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Both bounds are inclusive. The negated form also rejects a NaN distance.
            if (!(d >= RyuseiLimits.NODE_SPACING_MIN && d <= RyuseiLimits.NODE_SPACING_MAX)) return Link.SPACING;
        }
        // Checked only after every gap passes, so a list that is both too long and badly spaced
        // reports SPACING.
        if (n > RyuseiLimits.MAX_NODES) return Link.TOO_MANY;
        return Link.OK;
    }

    public static Link judgeBaked(TrackPath path) {
        double minRadius = path.minRadius();
        if (minRadius < MIN_CURVE_RADIUS) return Link.RADIUS;
        double slope = path.maxSlopeSin();
        // Negated so that a NaN slope fails as SLOPE.
        if (!(slope <= FINISHED_MAX_SLOPE_SIN)) return Link.SLOPE;
        return Link.OK;
    }

    /**
     * 線速度 [blocks/s]．線の速度上限と {@link RyuseiLimits#certifiedCapBlocksPerTick} の小さい方を秒速へ直し，
     * 曲率半径による上限 √(4.9R) で頭打ちにする．
     */
    public static double lineSpeed(double speedCapBpt, double minRadius) {
        // Blocks per tick divided by TICK_SECONDS gives blocks per second.
        double cap = Math.min(speedCapBpt, RyuseiLimits.certifiedCapBlocksPerTick())
                / RyuseiLimits.TICK_SECONDS;
        // √(A_LAT·R) is the speed at which v²/R equals A_LAT. For example, with the documented 4.9
        // and R = 200, the cap is √980 ≈ 31.3 blocks/s.
        return Math.min(cap, Math.sqrt(RyuseiLimits.A_LAT * minRadius));
    }
}
