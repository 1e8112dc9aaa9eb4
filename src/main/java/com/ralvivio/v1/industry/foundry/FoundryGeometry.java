package com.ralvivio.v1.industry.foundry;

/**
 * Shared numbers for the foundry's model and simulation, in pixels
 * (16 to a block), in foundry space.
 */
public final class FoundryGeometry {
    private FoundryGeometry() {}

    public static final double PX = 16.0;
    /**
     * Footprint of the multiblock in blocks, width and height.
     */
    public static final int WIDTH = 3;
    public static final int HEIGHT = 4;

    // --- the vessel and its shell -------------------------------------------

    public static final double VESSEL_X = 24.0 / 16.0;
    public static final double VESSEL_Z = 136.0 / 16.0;
    public static final double VESSEL_R = 176.0 / 16.0;
    public static final double SHELL_T = 38.4 / 16.0;
    public static final double SHELL_Y0 = 14.0;
    public static final double SHELL_Y1 = 36.0;

    // --- hearth, pool, charge door ------------------------------------------

    public static final double HEARTH_Y = 15.0;
    public static final double POOL_R = 148.8 / 16.0;
    /**
     * A pool of 0 units sits POOL_FLOOR above the hearth and rises POOL_RISE per unit.
     */
    public static final double POOL_FLOOR = 0.3;
    public static final double POOL_RISE = 0.5;
    public static final double DOOR_HALF = 41.6 / 16.0;
    public static final double DOOR_Y0 = 16.4;
    public static final double DOOR_Y1 = 22.0;

    // --- electrode and tap ---------------------------------------------------

    public static final double ELECTRODE_R = 4.6;
    public static final double ELECTRODE_TIP = 24.0;
    // Electrode bob amplitude (px) and period (ticks).
    public static final double ELECTRODE_BOB = 1.2;
    /**
     * One bob of ELECTRODE_BOB px every 80 ticks, four seconds at 20 ticks per second.
     */
    public static final int ELECTRODE_PERIOD = 80;
    public static final double TAP_Y = 17.2;
    /** The spout's tip — where the melt leaves the vessel. */
    public static final double SPOUT_END_X = -16.2;

    // --- the trough line ------------------------------------------------------

    public static final double TROUGH_HEAD_X = -17.2;
    public static final double TROUGH_HEAD_Y = 15.6;
    /**
     * The trough starts level with the vessel's centre in Z.
     */
    public static final double TROUGH_HEAD_Z = VESSEL_Z;
    public static final double TROUGH_FOOT_X = -9.4;
    public static final double TROUGH_FOOT_Y = 8.9;
    public static final double TROUGH_FOOT_Z = -12.4;
    /** Cross-section of the trough channel. */
    public static final double TROUGH_W = 2.2;
    /** Drawn width of the running melt stream. */
    public static final double STREAM_WIDTH = 1.6;
    /** How far above the trough the running stream is drawn. */
    public static final double STREAM_LIFT = 0.35;
    /** Drawn width of the falling stream. */
    public static final double FALL_WIDTH = 0.8;

    // --- the turnstile wheel ----------------------------------------------------

    public static final double WHEEL_X = 0.0;
    public static final double WHEEL_Z = -13.0;
    /** Radius of the mould ring around the wheel centre. */
    public static final double MOULD_R = 8.4;
    /** Angle of the pour station on the wheel, in degrees. */
    public static final double POUR_DEG = 180.0;
    public static final double MOULD_FLOOR = 6.4;
    public static final double MOULD_TOP = 7.6;
    /** Oval cavity at the pour station, length along the radius. */
    public static final double CAVITY_LEN = 3.3;
    public static final double CAVITY_WID = 1.9;
    /** Melt-surface height of a full mould. */
    public static final double MOULD_FULL = 7.4;

    // --- the demould chute --------------------------------------------------------

    public static final double CHUTE_TOP_X = 12.4;
    /**
     * The chute starts 2 px below the mould tops.
     */
    public static final double CHUTE_TOP_Y = MOULD_TOP - 2.0;
    public static final double CHUTE_BOTTOM_X = 14.0;
    public static final double CHUTE_BOTTOM_Y = 2.9;
    public static final double CHUTE_BOTTOM_Z = -22.9;
    /** Cooling-water spray. */
    public static final double SPRAY_Y = 10.2;
    public static final double SPRAY_Z = -22.1;

    /** Centre of mould {@code k} in foundry space; moulds sit 45 degrees apart. */
    public static double[] mouldCentre(double k) {
        // Mould 0 sits at the pour station at 180 degrees; k = 2 is at 270 degrees. A fractional k
        // places a mould between stations while the wheel slides.
        double th = Math.toRadians(POUR_DEG + 45.0 * k);
        return new double[] { WHEEL_X + MOULD_R * Math.cos(th), WHEEL_Z + MOULD_R * Math.sin(th) };
    }

    /** Melt-surface height for {@code units} counts in the pool. */
    public static double poolSurface(double units) {
        // With 4 units: 15 + 0.3 + 0.5 * 4 = 17.3 px.
        return HEARTH_Y + POOL_FLOOR + POOL_RISE * units;
    }

    /** The three electrode tips, foundry X/Z, 120 degrees apart. */
    public static double[] electrode(int k) {
        // Tip 0 is at 90 degrees, then 210 and 330, each ELECTRODE_R from the vessel centre.
        double th = Math.toRadians(90.0 + 120.0 * k);
        return new double[] { VESSEL_X + ELECTRODE_R * Math.cos(th), VESSEL_Z + ELECTRODE_R * Math.sin(th) };
    }
}
