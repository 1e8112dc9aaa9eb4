package com.ralvivio.v1.industry.assembly;

/**
 * Inverse and forward kinematics for a two-link arm with a tool, and timed moves between
 * poses.
 *
 * Angles are in radians: yaw turns about Y from +Z toward +X, the shoulder raises the
 * upper arm toward +Y, the elbow bends the forearm back down, and the wrist is relative
 * to the forearm.
 */
public final class ArmKinematics {

    private ArmKinematics() {
    }

    /** Shoulder height and segment lengths of one arm. */
    public record Geometry(double shoulderHeight,
                           double upperArm,
                           double forearm,
                           double tool) {
        public Geometry {
            // Written as a negated conjunction so a NaN length also fails the check.
            if (!(upperArm > 0 && forearm > 0 && tool >= 0 && shoulderHeight >= 0)) {
                throw new IllegalArgumentException("arm lengths must be positive: "
                        + upperArm + ", " + forearm + ", " + tool + ", " + shoulderHeight);
            }
        }

        /** The reach of a fully extended arm, from the shoulder to the wrist. */
        public double maxReach() {
            return upperArm + forearm;
        }

        /** The closest the wrist can fold to the shoulder. */
        public double minReach() {
            // With equal segments the wrist can fold right back onto the shoulder, so the minimum
            // reach is zero.
            return Math.abs(upperArm - forearm);
        }
    }

    /** One frame of the arm. */
    public record Pose(double yaw, double shoulder, double elbow, double wrist) {

        /** Interpolates every angle at once; yaw takes the shorter way round. */
        public Pose lerp(Pose to, double t) {
            return new Pose(
                    yaw + shortestTurn(yaw, to.yaw) * t,
                    shoulder + (to.shoulder - shoulder) * t,
                    elbow + (to.elbow - elbow) * t,
                    wrist + (to.wrist - wrist) * t);
        }

        /** The largest joint travel to `to`, in radians, with yaw taken the short way round. */
        public double largestMoveTo(Pose to) {
            return Math.max(
                    Math.max(Math.abs(shortestTurn(yaw, to.yaw)), Math.abs(to.shoulder - shoulder)),
                    Math.max(Math.abs(to.elbow - elbow), Math.abs(to.wrist - wrist)));
        }
    }

    /** A solved pose. `reached` is false when the elbow had to clamp. */
    public record Solution(Pose pose, boolean reached) {
    }

    /**
     * The angles that put the tool point at (x, y, z), in the arm's own frame, with the
     * tool hanging straight down.
     */
    public static Solution solve(Geometry g, double x, double y, double z) {
        // atan2(x, z) measures yaw from +Z toward +X, matching the frame in the class comment.
        double yaw = Math.atan2(x, z);
        double r = Math.hypot(x, z);
        // The target is raised by the tool length because the tool hangs straight down from the
        // wrist.
        double h = y + g.tool() - g.shoulderHeight();
        double distance = Math.hypot(r, h);

        // Law of cosines for the elbow, with a small tolerance before it counts as out of reach.
        double cosElbow = (distance * distance
                - g.upperArm() * g.upperArm()
                - g.forearm() * g.forearm())
                / (2 * g.upperArm() * g.forearm());
        // The tolerance lets points exactly at full or minimum reach, off only by rounding, still
        // count as reached.
        boolean reached = cosElbow >= -1.000000000001 && cosElbow <= 1.000000000001;
        // Clamping keeps acos defined, so an unreachable point gives the nearest straight or
        // folded pose instead of NaN.
        double elbow = Math.acos(Math.clamp(cosElbow, -1.0, 1.0));

        double shoulder = Math.atan2(h, r) + Math.atan2(
                g.forearm() * Math.sin(elbow), g.upperArm() + g.forearm() * Math.cos(elbow));
        // Keeps the tool pointing straight down whatever the other joints do.
        double wrist = -Math.PI / 2 - (shoulder - elbow);

        return new Solution(new Pose(yaw, shoulder, elbow, wrist), reached);
    }

    /** Where the tool point is for a pose, as {x, y, z}. */
    public static double[] tip(Geometry g, Pose p) {
        double upper = p.shoulder();
        double fore = upper - p.elbow();
        double tool = fore + p.wrist();
        double r = g.upperArm() * Math.cos(upper) + g.forearm() * Math.cos(fore)
                + g.tool() * Math.cos(tool);
        double y = g.shoulderHeight() + g.upperArm() * Math.sin(upper)
                + g.forearm() * Math.sin(fore) + g.tool() * Math.sin(tool);
        return new double[] { r * Math.sin(p.yaw()), y, r * Math.cos(p.yaw()) };
    }

    /** The tool's absolute pitch: the sum of the joint angles along the chain. */
    public static double toolPitch(Pose p) {
        return p.shoulder() - p.elbow() + p.wrist();
    }

    /** The turn from `from` to `to` that passes through the shorter side, signed. */
    public static double shortestTurn(double from, double to) {
        // IEEEremainder gives a result in [-π, π]; -π is mapped to π so a half turn always goes
        // the same way.
        double d = Math.IEEEremainder(to - from, 2 * Math.PI);
        return d == -Math.PI ? Math.PI : d;
    }

    /**
     * A move between poses, timed to its largest joint travel and eased at both ends.
     */
    public record Motion(Pose from, Pose to, int ticks) {

        public static Motion plan(Pose from, Pose to, double maxStep) {
            if (!(maxStep > 0)) {
                throw new IllegalArgumentException("maxStep must be positive: " + maxStep);
            }
            // Travel is scaled by REACH before dividing; for example 1 rad at maxStep 0.1 gives
            // ceil(15) = 15 ticks, and never fewer than 1.
            int ticks = Math.max(1, (int) Math.ceil(from.largestMoveTo(to) * REACH / maxStep));
            return new Motion(from, to, ticks);
        }

        public Pose at(double tick) {
            double u = Math.clamp(tick / ticks, 0.0, 1.0);
            // Smoothstep easing: speed is zero at both ends and u = 0.5 maps to 0.5.
            return from.lerp(to, u * u * (3 - 2 * u));
        }
    }

    /** Slow-down factor applied to a move's travel when timing it. */
    private static final double REACH = 1.5;
}
