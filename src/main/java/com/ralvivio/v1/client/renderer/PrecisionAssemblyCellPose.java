package com.ralvivio.v1.client.renderer;

/**
 * Closed-form pose of the precision assembly cell: the turntable angle, and the two three-joint
 * arms solved by two-bone IK between a hover point and a pick point.
 *
 * <p>Pure functions of the table position in indexes, the speed and the arm number, used by the
 * renderer's bone callbacks.
 */
public final class PrecisionAssemblyCellPose {

    /** Fraction of each index during which the table holds before turning. */
    public static final double SETTLE_FROM = 10.5 / 15.0;

    /** Fraction of an arm's cycle at which its stroke begins. */
    public static final double REACH_FROM = 0.25;

    /** Fraction of an arm's cycle at which its stroke ends. */
    public static final double REACH_TO = 0.75;

    /** Upper arm length (shoulder to elbow), model units. */
    public static final double L_UPPER = 14.0;

    /** Forearm length (elbow to wrist), model units. */
    public static final double L_FORE = 12.0;

    /** Wrist point at reach 0. */
    public static final double HOVER_X = 6.0;
    public static final double HOVER_Y = 12.0;

    /** Wrist point at reach 1. */
    public static final double PICK_X = 8.0;
    public static final double PICK_Y = 6.0;

    /** Shoulder and elbow angles at speed 0. */
    public static final double FOLDED_SHOULDER = 0.1;
    public static final double FOLDED_ELBOW = 2.7;

    /** Base yaw at full reach. */
    public static final double REACH_YAW = 0.35;

    /** Finger spread at reach 0 and at reach 1. */
    public static final double FINGER_OPEN = 0.35;
    public static final double FINGER_CLOSED = 0.08;

    private PrecisionAssemblyCellPose() {
    }

    /**
     * Turntable angle: holds at each whole index, then eases on by a quarter turn over the rest of
     * the index after {@link #SETTLE_FROM}.
     */
    public static double tableAngle(double indexes) {
        double whole = Math.floor(indexes);
        // frac is always in 0..1, even for negative indexes, because floor is used.
        double frac = indexes - whole;
        // Example: frac 0.85 is halfway through the turn window. smooth(0.5) = 0.5, so the table
        // is an eighth of a turn past the index.
        double settle = frac < SETTLE_FROM
                ? 0d
                : smooth((frac - SETTLE_FROM) / (1d - SETTLE_FROM));

        return (whole + settle) * (Math.PI / 2d);
    }

    /**
     * Normalized reach 0..1 of arm {@code 0} or {@code 1}: over every two indexes, offset by one index
     * per arm, a cosine stroke out and back between {@link #REACH_FROM} and {@link #REACH_TO}.
     */
    public static double reach(double indexes, int arm) {
        // Each arm's cycle lasts two indexes. Arm 1 lags arm 0 by one index, so the strokes
        // alternate.
        double p = (indexes - arm) / 2d;
        double frac = p - Math.floor(p);

        if (frac < REACH_FROM || frac > REACH_TO) {
            return 0d;
        }

        // The cosine goes 0 → 1 → 0 across the window, with a peak at cycle fraction 0.5. Outside
        // 0.25..0.75 the arm rests at 0.
        return 0.5d - 0.5d * Math.cos(2d * Math.PI * ((frac - REACH_FROM) / (REACH_TO - REACH_FROM)));
    }

    /** Shoulder angle, blended by speed from the folded pose to the IK solution; mirrored for arm 1. */
    public static double shoulder(double reach, double speed, int arm) {
        double active = ikShoulder(wristX(reach), wristY(reach));

        // At speed 0 the arm is folded, at speed 1 or above it follows the IK solution, and speeds
        // in between blend. Arm 1 gets the mirrored angle.
        return sign(arm) * lerp(FOLDED_SHOULDER, active, weight(speed));
    }

    /** Elbow angle, blended by speed like {@link #shoulder}. */
    public static double elbow(double reach, double speed, int arm) {
        double active = ikElbow(wristX(reach), wristY(reach));

        return sign(arm) * lerp(FOLDED_ELBOW, active, weight(speed));
    }

    /** Base yaw, turning as far as the arm reaches; mirrored for arm 1. */
    public static double yaw(double reach, int arm) {
        return -sign(arm) * REACH_YAW * reach;
    }

    /** Finger spread, closing as the arm reaches; the second finger mirrors the first. */
    public static double finger(double reach, int finger) {
        double open = lerp(FINGER_OPEN, FINGER_CLOSED, reach);

        // Finger 1 bends the opposite way so that the pair opens and closes together.
        return finger == 0 ? open : -open;
    }

    /** Wrist target X, hover to pick, per {@code reach}. */
    static double wristX(double reach) {
        return lerp(HOVER_X, PICK_X, reach);
    }

    /** Wrist target Y, hover to pick, per {@code reach}. */
    static double wristY(double reach) {
        return lerp(HOVER_Y, PICK_Y, reach);
    }

    /** Two-bone IK, elbow-UP branch: the shoulder angle keeping the elbow HIGHEST. */
    static double ikShoulder(double tx, double ty) {
        // Keep the distance within the arm's reachable span.
        double d = Math.clamp(Math.hypot(tx, ty), Math.abs(L_UPPER - L_FORE) + 1e-3, L_UPPER + L_FORE - 1e-3);
        // The angle is measured from +Y, and positive rotation points toward −X, matching ex = −L
        // sin and ey = L cos below.
        double a = Math.atan2(-tx, ty);
        // This uses the law of cosines for the angle between the target line and the upper arm.
        // The argument is clamped against rounding.
        double b = Math.acos(Math.clamp((L_UPPER * L_UPPER + d * d - L_FORE * L_FORE) / (2 * L_UPPER * d), -1.0, 1.0));
        double p = a - b;
        double q = a + b;

        // Of the two solutions, this keeps the one with the higher elbow, meaning the larger y = L
        // cos.
        return L_UPPER * Math.cos(p) >= L_UPPER * Math.cos(q) ? p : q;
    }

    /** The elbow angle, relative to the solved shoulder, that puts the wrist on the target. */
    static double ikElbow(double tx, double ty) {
        // The shoulder is re-solved here, so elbow and shoulder always use the same branch for the
        // same target.
        double a1 = ikShoulder(tx, ty);
        double ex = -L_UPPER * Math.sin(a1);
        double ey = L_UPPER * Math.cos(a1);
        // This is the forearm direction relative to the upper arm. It can leave −π..π, hence the
        // fold that follows.
        double a2 = Math.atan2(-(tx - ex), ty - ey) - a1;

        return Math.atan2(Math.sin(a2), Math.cos(a2)); // fold into -π..π
    }

    private static double weight(double speed) {
        return Math.clamp(speed, 0d, 1d);
    }

    private static double sign(int arm) {
        return arm == 0 ? 1d : -1d;
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    private static double smooth(double t) {
        double x = Math.clamp(t, 0d, 1d);

        return x * x * (3d - 2d * x);
    }
}
