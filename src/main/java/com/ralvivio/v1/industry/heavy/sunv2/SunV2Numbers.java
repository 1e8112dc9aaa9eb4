/*
 * Groups the sun V2's tuning values as static finals behind a private constructor, so the class is
 * never instantiated and each value is read by name.
 */
package com.ralvivio.v1.industry.heavy.sunv2;

/**
 * The number sheet for the sun V2: the one place its constants live.
 */
public final class SunV2Numbers {

    private SunV2Numbers() {}

    /**
     * SunV2Parts.boxLoaded checks the 16x16x16 box by offsetting the origin by 15 on each axis,
     * which matches these sides.
     */
    public static final int WIDTH = 16;
    public static final int DEPTH = 16;
    public static final int HEIGHT = 16;

    public static final long REACTOR_SCALE = 6_000L;

    public static final long NAMEPLATE = 1_500_000_000_000L;
    /**
     * SunV2Menu shows the core's capacitor as a permille of this value, capped at 1000; for
     * example a core holding 2_250_000_000_000 reads as 2_250_000_000_000 * 1000 /
     * 4_500_000_000_000 = 500.
     */
    public static final long CAPACITOR = 4_500_000_000_000L;
    public static final long PULSE_DRAW = 45_000_000_000L;
    /** Five seconds. */
    public static final int PULSE_TICKS = 100;

    /** Thirty seconds. */
    public static final int BURN_UP_TICKS = 600;
    /**
     * Ten seconds, at the 20 ticks per second the neighbouring comments count by.
     */
    public static final int HOLD_TICKS = 200;

    public static final long CHARGE_RATE = 1_500_000_000L;
    public static final long CHARGE_STEP = 30_000_000L;
    public static final long CHARGE_FLOOR = 6_000_000L;

    public static final long UNIT_NAMEPLATE = 250_000_000L;
    public static final long UNIT_SLEW_FLOOR = 10_000L;
    public static final long SLEW_DIVISOR = 4L;
    public static final long SLEW_FLOOR = 60_000_000L;

    public static final long DEUTERIUM_JOULES = 300_000_000_000L;
    public static final long HELIUM_JOULES = 600_000_000_000L;

    public static final long REFUEL_BELOW = 900_000_000_000_000L;

    public static final long CORE_CELLS = 100;
    public static final long CORE_CANISTERS = 100;
    public static final long HELIUM_CORE_MULTIPLIER = 3_000;
    public static final long DEUTERIUM_CORE_JOULES = 30_000_000_000_000L;
    public static final long HELIUM_CORE_JOULES = 180_000_000_000_000_000L;
    public static final long HELIUM_REFUEL_BELOW = 9_043_372_036_854_775_807L;

    public static final long HELIUM_LOAD = 4;
    public static final long HELIUM_DIVISOR = 50_000_000L;

    public static final int VACUUM_BIT = 0x001;
    public static final int COOLANT_BIT = 0x004;

    public static final int FUEL_BUFFER = 4_096;
}
