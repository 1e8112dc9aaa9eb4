package com.ralvivio.v1.industry.assembly;

/**
 * Each arm's hand target, frame by frame, as a function of the cycle tick
 * (0..58) — pure data, no Minecraft objects.
 */
public final class AssemblyMotions {
    private AssemblyMotions() {
    }

    /** Arm ids. */
    public static final int WELD = 1;
    public static final int PICK = 2;
    public static final int FASTEN = 3;

    /** Tick at which the pick arm releases the part at the place point. */
    public static final int RELEASE = 27;
    /** Tick at which the pick arm ends its lift off the place point and heads home. */
    public static final int PICK_UP = 32;
    /** Tick at which the pick arm reaches the tray. */
    public static final int PICK_DOWN = 5;
    /** Tick at which the pick arm is back home. */
    public static final int PICK_HOME = 50;
    /** Weld trace window. */
    public static final int TRACE_START = 29;
    public static final int TRACE_END = 49;

    /** Zigzags along the seam. */
    public static final int ZIGZAGS = 4;
    /** Zigzag amplitude across the seam. */
    public static final double ZIGZAG = 0.045;
    /** Half the seam's length along X. */
    public static final double SEAM_HALF = 0.09;
    /** Z offset of each screw from the centre line. */
    public static final double SCREW_OFFSET = 0.06;

    /** Screw A seats 29→37, the arm hops to screw B 37→41, screw B seats 41→49. */
    public static final int SCREW_A_START = 29;
    public static final int SCREW_A_END = 37;
    public static final int SCREW_B_START = 41;
    public static final int SCREW_B_END = 49;
    public static final double TURNS_PER_SCREW = 3.0;

    /** Hand X at the tray and place point, and the grip Y. */
    static final double REACH_X = 0.47;
    static final double GRIP_Y = 0.5675;

    /** How far the carry arc's controls rise above the grip and place points. */
    static final double CARRY_LIFT = 0.36;

    /** Rest target of the weld and fasten arms. */
    static final double[] HOME_TALL = {0.26, 1.0825, 0.0};

    /**
     * Only arms 1-3 have a base; any other id throws rather than defaulting.
     */
    public static double[] base(int arm) {
        double z =
            switch (arm) {
                case WELD -> AssemblyGeometry.WELD_Z;
                case PICK -> AssemblyGeometry.PICK_Z;
                case FASTEN -> AssemblyGeometry.FASTEN_Z;
                default -> throw new IllegalArgumentException("no arm " + arm);
            };
        return new double[] {AssemblyGeometry.ARM_X, 0.0, z};
    }

    /** Grip point over the tray. */
    static double[] tray() {
        return new double[] {REACH_X, GRIP_Y, 0.35};
    }

    /** Place point on the -Z side. */
    static double[] placePoint() {
        return new double[] {REACH_X, GRIP_Y, -0.35};
    }

    /** Rest target: the pick arm hovers above the tray, the others share {@link #HOME_TALL}. */
    public static double[] home(int arm) {
        // Hovers 0.32 above the tray, so the pick arm's first move is a straight descent.
        if (arm == PICK) {
            double[] t = tray();
            return new double[] {t[0], t[1] + 0.32, t[2]};
        }
        // Cloned because callers receive the array and could otherwise alter the shared home.
        return HOME_TALL.clone();
    }

    /** Smoothstep, shared with {@link AssemblyCycle#smooth}. */
    static double smooth(double k) {
        return AssemblyCycle.smooth(k);
    }

    static double span(double tick, double from, double to) {
        // Returns 0 before from and 1 after to, so each phase holds its end pose; from must differ
        // from to.
        return Math.clamp((tick - from) / (to - from), 0.0, 1.0);
    }

    static double[] lerp(double[] a, double[] b, double k) {
        return new double[] {
            a[0] + (b[0] - a[0]) * k,
            a[1] + (b[1] - a[1]) * k,
            a[2] + (b[2] - a[2]) * k
        };
    }

    static double[] up(double[] p, double lift) {
        return new double[] {p[0], p[1] + lift, p[2]};
    }

    /**
     * The {@code cubic-bezier(0.42, 0.0, 0.58, 1.0)} ease, solved for
     * {@code x} by bisection.
     */
    public static double cubicBezierEase(double x) {
        double clamped = Math.clamp(x, 0.0, 1.0);
        double lo = 0.0;
        double hi = 1.0;
        // Forty halvings narrow t to about 1e-12, far below anything visible, with no convergence
        // test needed since x(t) rises monotonically.
        for (int i = 0; i < 40; i++) {
            double mid = (lo + hi) / 2;
            if (bezier1d(mid, 0.42, 0.58) < clamped) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        // The endpoint controls 0 and 1 give the eased y for the solved t.
        return bezier1d((lo + hi) / 2, 0.0, 1.0);
    }

    static double bezier1d(double t, double control1, double control2) {
        double mt = 1.0 - t;
        return 3.0 * mt * mt * t * control1
            + 3.0 * mt * t * t * control2
            + t * t * t;
    }

    static double[] bezier(double[] a, double[] b, double[] c, double[] d, double t) {
        double mt = 1.0 - t;
        double w0 = mt * mt * mt;
        double w1 = 3.0 * mt * mt * t;
        double w2 = 3.0 * mt * t * t;
        double w3 = t * t * t;
        return new double[] {
            w0 * a[0] + w1 * b[0] + w2 * c[0] + w3 * d[0],
            w0 * a[1] + w1 * b[1] + w2 * c[1] + w3 * d[1],
            w0 * a[2] + w1 * b[2] + w2 * c[2] + w3 * d[2]
        };
    }

    /**
     * The target the arm's hand is driven toward at {@code tick}.
     *
     * @param tick   cycle tick, clamped to 0..58
     * @param active whether the machine is running — idle machines rest
     *               every arm at home
     */
    public static double[] target(int arm, double tick, boolean active) {
        double[] home = home(arm);
        if (!active) {
            return home;
        }
        // Ticks past 58 hold the final pose, and negative ticks hold the start pose.
        double t = Math.clamp(tick, 0.0, 58.0);
        return switch (arm) {
            case PICK -> pickTarget(t, home);
            case WELD -> weldTarget(t, home);
            case FASTEN -> fastenTarget(t, home);
            default -> throw new IllegalArgumentException("no arm " + arm);
        };
    }

    /* Arm 2: descend to the tray, grip, carry along a lifted arc to the place
       point, release, lift and return home. */
    private static double[] pickTarget(double t, double[] home) {
        double[] a = tray();
        double[] b = placePoint();
        if (t < PICK_DOWN) {
            return lerp(home, a, smooth(span(t, 0, PICK_DOWN)));
        }
        if (t < 8.0) {
            return a;
        }
        if (t < 24.0) {
            double k = cubicBezierEase(span(t, 8.0, 24.0));
            // Both inner controls sit CARRY_LIFT above the ends, so the part rises and drops
            // vertically instead of sweeping through the tray edge.
            return bezier(a, up(a, CARRY_LIFT), up(b, CARRY_LIFT), b, k);
        }
        if (t < RELEASE) {
            return b;
        }
        if (t < PICK_UP) {
            return lerp(b, up(b, 0.32), smooth(span(t, RELEASE, PICK_UP)));
        }
        if (t < PICK_HOME) {
            return lerp(up(b, 0.32), home, smooth(span(t, PICK_UP, PICK_HOME)));
        }
        return home;
    }

    /* Arm 1: one zigzag seam along X. */
    static double[] seam(double u) {
        double x = 0.38 + SEAM_HALF * 2.0 * u;
        double phase = u * ZIGZAGS;
        double fraction = phase - Math.floor(phase);
        // Triangle wave in -1..1 starting at 0: fraction 0.25 gives 1, 0.5 gives 0, 0.75 gives -1;
        // four waves span the seam from x 0.38 to 0.56.
        double zigzag = fraction < 0.25
            ? fraction * 4.0
            : fraction < 0.75
                ? 2.0 - fraction * 4.0
                : fraction * 4.0 - 4.0;
        return new double[] {x, 0.6025, ZIGZAG * zigzag};
    }

    private static double[] weldTarget(double t, double[] home) {
        double[] start = seam(0.0);
        double[] end = seam(1.0);
        if (t < 24.0) {
            return home;
        }
        if (t < TRACE_START) {
            return lerp(home, start, smooth(span(t, 24.0, TRACE_START)));
        }
        if (t < TRACE_END) {
            return seam(span(t, TRACE_START, TRACE_END));
        }
        if (t < 54.0) {
            return lerp(end, home, smooth(span(t, TRACE_END, 54.0)));
        }
        return home;
    }

    /* Arm 3: screw point {@code which} (0 = +Z, 1 = -Z), sunk by {@code k}
       of the seating depth. */
    static double[] screw(int which, double k) {
        double z = which == 0 ? SCREW_OFFSET : -SCREW_OFFSET;
        // Screw top starts at Y 0.6325 and sinks 0.035 when fully seated.
        return new double[] {REACH_X, 0.6325000000000001 - 0.035 * k, z};
    }

    private static double[] fastenTarget(double t, double[] home) {
        double[] a = screw(0, 0.0);
        if (t < 24.0) {
            return home;
        }
        if (t < SCREW_A_START) {
            return lerp(home, a, smooth(span(t, 24.0, SCREW_A_START)));
        }
        if (t < SCREW_A_END) {
            return screw(0, smooth(span(t, SCREW_A_START, SCREW_A_END)));
        }
        if (t < SCREW_B_START) {
            double k = smooth(span(t, SCREW_A_END, SCREW_B_START));
            // The hop lifts 0.08 over both screws so the driver clears the seated head before
            // dropping onto screw B.
            return bezier(screw(0, 1.0), up(screw(0, 1), 0.08), up(screw(1, 0), 0.08), screw(1, 0), k);
        }
        if (t < SCREW_B_END) {
            return screw(1, smooth(span(t, SCREW_B_START, SCREW_B_END)));
        }
        if (t < 54.0) {
            return lerp(screw(1, 1.0), home, smooth(span(t, SCREW_B_END, 54.0)));
        }
        return home;
    }

    /* Poses: settle the targets through the arm's IK. */

    public static ArmKinematics.Pose pose(int arm, double tick, boolean active) {
        double[] t = target(arm, tick, active);
        return ArmKinematics.solve(AssemblyGeometry.ARM, t[0], t[1], t[2]).pose();
    }

    /** Gripper opening: 1 = open, 0 = closed on the part. */
    public static double clamp(double tick, boolean active) {
        if (!active) {
            return 1.0;
        }
        if (tick < PICK_DOWN) return 1.0;
        // The gripper closes over ticks 5-8 while the arm waits at the tray, then reopens over
        // 24-27 at the place point.
        if (tick < 8.0) return 1.0 - smooth(span(tick, PICK_DOWN, 8.0));
        if (tick < 24.0) return 0.0;
        if (tick < RELEASE) return smooth(span(tick, 24.0, RELEASE));
        return 1.0;
    }

    /** Whether the pick arm carries the part. */
    public static boolean holding(double tick, boolean active) {
        // Matches the closing and reopening window of clamp: the part counts as held from tick 5
        // up to the release at 27.
        return active
            && tick >= PICK_DOWN
            && tick < RELEASE;
    }

    /** Screwdriver turns: 0→3 seating screw A, held at 3 across the hop,
     * 3→6 seating screw B. */
    public static double driverTurns(double tick, boolean active) {
        if (!active) return 0.0;
        double a = smooth(span(tick, SCREW_A_START, SCREW_A_END));
        double b = smooth(span(tick, SCREW_B_START, SCREW_B_END));
        // Before tick 29 both terms are 0 and after 49 both are 1, so turns rise 0 to 6 and sit at
        // 3 across ticks 37-41.
        return TURNS_PER_SCREW * (a + b);
    }
}
