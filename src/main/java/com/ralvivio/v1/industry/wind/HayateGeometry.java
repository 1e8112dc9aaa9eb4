package com.ralvivio.v1.industry.wind;

import com.ralvivio.v1.oke.rig.RigMath;

/**
 * Placement facts for the Hayate turbine: the nacelle and the three-blade rotor disc at
 * the hub. Forward is {@code (-sinθ, 0, cosθ)}, the same as the wind-facing kind.
 */
public final class HayateGeometry {
    /** Built cells under the hub. */
    public static final int COLUMN_CELLS = 33;

    public static final double TOWER_TOP = COLUMN_CELLS;

    public static final double HUB_Y = 33.72;

    public static final double HUB_FORWARD = 3.6;

    public static final double ROTOR_RADIUS = 14.28;
    public static final double HUB_RADIUS = 1.3;
    public static final double DISC_HALF_DEPTH = 1.3;
    public static final double NACELLE_REACH = 4.6;
    public static final double NACELLE_HALF_HEIGHT = 1.7;
    /**
     * At 48 this is exactly the top blade tip: HUB_Y + ROTOR_RADIUS = 33.72 + 14.28. HayateKeepOut
     * sizes its scan height from it.
     */
    public static final double TOTAL_HEIGHT = TOWER_TOP + 15.0;
    public static final int BLADES = 3;

    private HayateGeometry() {}

    public static double nacelleDegrees(double windFromYaw) {
        return 180.0 - windFromYaw;
    }

    public static double rotorDegrees(double phase) {
        return phase;
    }

    public static double bladeDegrees(double pitch) {
        return -pitch;
    }

    public static void forward(double yaw, double[] out3) {
        out3[0] = -RigMath.sinDeg(yaw);
        out3[1] = 0.0;
        out3[2] = RigMath.cosDeg(yaw);
    }

    // the rotor hub position for a turbine base and yaw
    public static void hub(
            double baseX, double baseY, double baseZ,
            double yaw,
            double[] out3
    ) {
        // This is the base plus HUB_FORWARD along forward(yaw). Yaw 0 puts the hub 3.6 toward +z;
        // yaw 90 puts it 3.6 toward -x.
        out3[0] = baseX - RigMath.sinDeg(yaw) * HUB_FORWARD;
        out3[1] = baseY + HUB_Y;
        out3[2] = baseZ + RigMath.cosDeg(yaw) * HUB_FORWARD;
    }
}
