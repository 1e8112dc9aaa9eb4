package com.ralvivio.v1.maglev;

/**
 * Tuning constants for the Ryusei maglev: speeds, motion limits, track and carriage geometry,
 * station timing, scheduling windows, chunk tickets and rider handling.
 */
public final class RyuseiLimits {

    private RyuseiLimits() {}

    // ---- physics --------------------------------------------------------------------

    /** Tick length in seconds. */
    public static final double TICK_SECONDS = 0.05;

    /** Default per-line service speed ceiling, in blocks/tick. */
    public static final double LINE_SPEED_DEFAULT_BPT = 2.78;

    /** Certified equipment speed ceiling, in blocks/tick. */
    public static final double CERTIFIED_CAP_BPT = LINE_SPEED_DEFAULT_BPT;

    /** Service acceleration. */
    public static final double ACCEL = 3.0;

    /** Service braking. */
    public static final double BRAKE = ACCEL;

    /** Jerk limit. */
    public static final double JERK = ACCEL;

    /** Emergency braking deceleration. */
    public static final double EMERGENCY_DECEL = 8.0;
    /** Jerk limit during emergency braking. */
    public static final double EMERGENCY_JERK = 16.0;

    /** Maximum lateral acceleration on curves. */
    public static final double A_LAT = 4.9;

    /** Curve radius floor in blocks. */
    public static final double MIN_RADIUS = 200.0;
    /** Maximum gradient as the sine of its angle — six degrees. */
    public static final double MAX_SLOPE_SIN = 0.10452846326765347;
    /** Upper cant limit in degrees. */
    public static final double BANK_MAX_DEG = 8.0;
    /** Gain converting curvature into bank, in degrees. */
    public static final double BANK_GAIN_DEG = 1600.0;
    /** Number of rows the bank is smoothed over. */
    public static final int BANK_SMOOTH_ROWS = 32;

    // ---- line geometry --------------------------------------------------------------

    /** Spacing bounds between resolved nodes, in blocks. */
    public static final double NODE_SPACING_MIN = 16.0;
    public static final double NODE_SPACING_MAX = 256.0;
    /** Hard cap on nodes per line. */
    public static final int MAX_NODES = 256;
    /** Simulation row spacing along the bed, in blocks. */
    public static final double ROW_SPACING = 0.5;
    /** Panels per consist; the body is resampled to this. */
    public static final int PANELS = 256;

    // ---- carriage geometry ----------------------------------------------------------

    /** Body length in blocks. */
    public static final double CAR_LENGTH = 24.0;
    /** Car pitch in blocks. */
    public static final double CAR_PITCH = 25.0;
    /** Half the bogie base, in blocks. */
    public static final double BOGIE_HALF_BASE = 9.0;
    public static final double NOSE_OVERHANG = 3.0;
    public static final double TAIL_OVERHANG = 2.0;
    public static final double END_MARGIN = 4.0;
    /** Cars per consist. */
    public static final int CARS = 4;

    /** Reach for coils, in blocks. */
    public static final double COIL_REACH = 3.0;
    /** Reach for operating consoles, in blocks. */
    public static final double CONSOLE_REACH = 8.0;
    /** Hearing distance, in blocks. */
    public static final double FIT_HEAR_BLOCKS = 48.0;
    /** Operator lifetime, in ticks. */
    public static final long OPERATOR_TICKS = 12_000L;
    /** Reach for seats, in blocks. */
    public static final double SEAT_REACH = 3.0;
    /** Tolerance for matching a door mark. */
    public static final double DOOR_MARK_TOLERANCE = 0.05;

    // ---- stations --------------------------------------------------------------

    /** Fixed dwell, in ticks. */
    public static final int DWELL_TICKS = 200;
    /** Door movement time, in ticks. */
    public static final int DOOR_TICKS = 20;
    /** Chime/warning plays this many ticks before the doors move. */
    public static final int CHIME_LEAD_TICKS = 40;
    /** Longest wait for the doors, in ticks. */
    public static final int DOOR_WAIT_MAX_TICKS = 100;
    /** Clearance hold time, in ticks. */
    public static final int HOLD_CLEAR_TICKS = 40;
    /** Interlock margin, in blocks. */
    public static final double INTERLOCK_MARGIN = 8.0;

    // ---- scheduling and footprint placement ---------------------------------------

    /** Reaction time used for window sizing, in seconds. */
    public static final double WINDOW_REACT_SECONDS = 1.0;
    /**
     * Margins for sizing the window, in blocks.
     */
    public static final double WINDOW_MARGIN = 48.0;
    public static final double WINDOW_BEHIND = 32.0;
    public static final double WINDOW_SPEED_LEAD = 6.0;

    /** Chunk ticket radius. */
    public static final int TICKET_RADIUS = 2;
    /**
     * Spacing between chunk tickets, in blocks, with a limit on how many tickets can be placed.
     */
    public static final double TICKET_STEP = 8.0;
    public static final int TICKET_CAP = 160;

    /**
     * The largest stopping error allowed, and the largest squared step per tick.
     */
    public static final double STOP_ERROR_LIMIT = 0.01;
    public static final double MAX_STEP_SQUARED = 100.0;

    // ---- seat physics ------------------------------------------------------------

    public static final double SEAM_OUT = 12.8;
    public static final int LEAVE_TICKS = 2;
    public static final double RIDER_UP = 1.02;
    public static final double TOUCH = 1.0e-5;
    public static final double RESYNC = 1.0e-4;

    // ---- supply + UI -------------------------------------------------------------

    public static final double POLE_PITCH = 0.9;
    public static final double LINE_KILOVOLTS = 33.0;
    public static final double WHINE_REFERENCE = 138.9;

    /**
     * A method form of CERTIFIED_CAP_BPT.
     */
    public static double certifiedCapBlocksPerTick() {
        return CERTIFIED_CAP_BPT;
    }
}
