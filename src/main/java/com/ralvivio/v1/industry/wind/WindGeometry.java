package com.ralvivio.v1.industry.wind;

import com.ralvivio.v1.oke.rig.RigMath;

/**
 * The wind turbine geometry, derived from the yaw.
 *
 * <p>Angle conventions:</p>
 * <ul>
 *   <li>Nacelle rotation = 180 − θ; FORWARD is {@code (−sin θ, 0, cos θ)}.</li>
 *   <li>Rotor spin = +φ.</li>
 *   <li>Blade rotation = −pitch.</li>
 * </ul>
 */
public final class WindGeometry {
    /** Built cells under the hub. */
    public static final int COLUMN_CELLS = 24;

    public static final double TOWER_TOP = COLUMN_CELLS;

    public static final double HUB_Y = 24.75;

    public static final double HUB_FORWARD = 2.6;
    public static final double ROTOR_RADIUS = 10.2;
    public static final double HUB_RADIUS = 0.9;
    public static final double DISC_HALF_DEPTH = 0.9;
    /**
     * 6.12 and 7.14 are 0.6 and 0.7 of ROTOR_RADIUS.
     */
    public static final double MID_RADIUS = 6.12;
    public static final double EDGE_RADIUS = 7.14;
    public static final double CHORD_AT_EDGE = 0.9;
    /**
     * 35 covers the top blade tip at HUB_Y + ROTOR_RADIUS = 24.75 + 10.2 = 34.95.
     */
    public static final double TOTAL_HEIGHT = TOWER_TOP + 11.0;

    public static final int BLADES = 3;

    public static final double NACELLE_REACH = 3.3;
    public static final double NACELLE_HALF_HEIGHT = 1.2;

    private WindGeometry() {}

    /** Nacelle rotation for a wind-from yaw. */
    public static double nacelleDegrees(double windFromYaw) {
        return 180.0 - windFromYaw;
    }

    /** Rotor rotation for a phase. */
    public static double rotorDegrees(double phase) {
        return phase;
    }

    /** Blade rotation for a pitch. */
    public static double bladeDegrees(double pitch) {
        return -pitch;
    }

    /** The wind-facing unit vector (y = 0 always: the tower does not tilt). */
    public static void forward(double yaw, double[] out3) {
        out3[0] = -RigMath.sinDeg(yaw);
        out3[1] = 0.0;
        out3[2] = RigMath.cosDeg(yaw);
    }

    /** Cross direction in the rotor plane. */
    public static void right(double yaw, double[] out3) {
        // This is perpendicular to forward in the horizontal plane: the dot product -sinθcosθ +
        // cosθsinθ is 0.
        out3[0] = RigMath.cosDeg(yaw);
        out3[1] = 0.0;
        out3[2] = RigMath.sinDeg(yaw);
    }

    /// The rotor hub position for a turbine base and yaw.
    public static void hub(double baseX, double baseY, double baseZ, double yaw, double[] out3) {
        out3[0] = baseX - RigMath.sinDeg(yaw) * HUB_FORWARD;
        out3[1] = baseY + HUB_Y;
        out3[2] = baseZ + RigMath.cosDeg(yaw) * HUB_FORWARD;
    }

    /**
     * The point of one blade at the given radius from the hub; blade
     * {@code i} sits at phase + 120i.
     */
    public static void tip(
            double baseX, double baseY, double baseZ,
            double yaw, double phase, int blade, double radius,
            double[] out3
    ) {
        // Angle 0 points the blade straight up and 90 points it along right(yaw). Blade indices
        // past 2 simply wrap by 360.
        double angle = phase + 120.0 * blade;
        double up = RigMath.cosDeg(angle) * radius;
        double side = RigMath.sinDeg(angle) * radius;
        double rightX = RigMath.cosDeg(yaw);
        double rightZ = RigMath.sinDeg(yaw);
        // This is the same hub as hub(), shifted sideways along right. The point stays in the
        // rotor plane with no forward component.
        out3[0] = baseX - RigMath.sinDeg(yaw) * HUB_FORWARD + rightX * side;
        out3[1] = baseY + HUB_Y + up;
        out3[2] = baseZ + RigMath.cosDeg(yaw) * HUB_FORWARD + rightZ * side;
    }
}
