package com.ralvivio.v1.industry.assembly;

/**
 * Where the line's belt, stations, arms and press sit, in blocks.
 */
public final class AssemblyGeometry {

    private AssemblyGeometry() {
    }

    /** Footprint length and height of the line, in blocks. */
    public static final int LENGTH = 4;
    public static final int HEIGHT = 2;

    /** Stations on the belt, the pitch between them, and where the first and the exit are. */
    public static final int STATIONS = 4;
    public static final double PITCH = 0.72;
    public static final double STATION0_Z = -0.45;
    public static final double EXIT_Z = -3.33;

    /** The belt. */
    public static final double BELT_X = 0.22;
    public static final double BELT_HALF_WIDTH = 0.2;
    public static final double BELT_TOP = 0.5625;
    public static final double BELT_BACK_Z = -0.2;
    public static final double BELT_FRONT_Z = -3.46;
    public static final double PART_TOP = 0.5925;

    /** The feeder tray. */
    public static final double TRAY_X = 0.22;
    public static final double TRAY_Z = 0.25;

    /** The arms' line and the working positions along it. */
    public static final double ARM_X = -0.25;
    public static final double PICK_Z = -0.1;
    public static final double WELD_Z = -1.17;
    public static final double FASTEN_Z = -1.89;
    /**
     * Equals stationZ(3), the fourth station.
     */
    public static final double PRESS_Z = -2.6100000000000003;

    public static final ArmKinematics.Geometry ARM = new ArmKinematics.Geometry(0.8, 0.46, 0.42, 0.14);
    public static final double ARM_SLAB = 0.36;
    public static final double PRESS_STROKE = 0.4375;

    /** Outline heights and press span, in pixels. */
    public static final double OUTLINE_BODY_TOP_PX = 14.0;
    public static final double OUTLINE_PRESS_TOP_PX = 29.0;
    public static final double OUTLINE_PRESS_FROM_PX = 46.0;
    public static final double OUTLINE_PRESS_TO_PX = 53.0;

    public static double stationZ(int s) {
        // Stations run toward -Z; for example station 2 is at -0.45 - 1.44 = -1.89, the same as
        // FASTEN_Z.
        return STATION0_Z - s * PITCH;
    }
}
