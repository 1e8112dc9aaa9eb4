package com.ralvivio.v1.industry.heavy.stellar;

import java.math.BigInteger;

/**
 * The sun's sizes, energy figures, fuel figures and timings, in one place.
 *
 * <p>
 * Most energy figures are written as multiples of {@link #STELLAR_SCALE}.
 */
public final class StellarNumbers {

    /** Box width in blocks. */
    public static final int WIDTH = 32;
    /** Box depth in blocks. */
    public static final int DEPTH = 32;
    /** Box height in blocks. */
    public static final int HEIGHT = 16;

    /** One point of the machine energy scale, in joules. */
    public static final long STELLAR_SCALE = 34_600L;

    /** What a lit star draws. */
    public static final long NAMEPLATE = 250_000_000L * STELLAR_SCALE;
    /** Capacitor size. */
    public static final long CAPACITOR = 750_000_000L * STELLAR_SCALE;
    /** A pulse lasts this long. */
    public static final int PULSE_TICKS = 100;
    /** Per-tick draw of a pulse: the capacitor emptied evenly over {@link #PULSE_TICKS}. */
    public static final long PULSE_DRAW = CAPACITOR / PULSE_TICKS;
    /** Ticks for a burn to come up to full. */
    public static final int BURN_UP_TICKS = 600;
    /** How long a hot plasma waits out a vacuum or coolant loss before quenching. */
    public static final int HOLD_TICKS = 200;
    /**
     * Charging figures, all multiples of STELLAR_SCALE: 250,000 points per tick at most, in steps
     * of 5,000, and never below 1,000.
     */
    public static final long CHARGE_RATE = 250_000L * STELLAR_SCALE;
    public static final long CHARGE_STEP = 5_000L * STELLAR_SCALE;
    public static final long CHARGE_FLOOR = 1_000L * STELLAR_SCALE;

    /**
     * Nameplate and slew floor in scale points rather than joules; multiplying by STELLAR_SCALE
     * gives NAMEPLATE and SLEW_FLOOR.
     */
    public static final long UNIT_NAMEPLATE = 250_000_000L;
    public static final long UNIT_SLEW_FLOOR = 10_000L;

    /**
     * A slew moves by a quarter of the gap, but never by less than SLEW_FLOOR.
     */
    public static final long SLEW_DIVISOR = 4;
    public static final long SLEW_FLOOR = 10_000L * STELLAR_SCALE;

    // fuel: what a unit of each fuel yields, in joules

    public static final long DEUTERIUM_JOULES = 300_000_000_000L;
    /** Twice {@link #DEUTERIUM_JOULES}. */
    public static final long HELIUM_JOULES = 600_000_000_000L;
    /** Below this much stored deuterium the core asks for more fuel. */
    public static final long REFUEL_BELOW = 5_190_000_000_000_000L;

    /** A full tank is a hundred packing cells. */
    public static final long CORE_CELLS = 100;
    /**
     * Canister count of a full tank, kept apart from CORE_CELLS though both are 100.
     */
    public static final long CORE_CANISTERS = 100;
    /** All the deuterium the structure can bank. */
    public static final long DEUTERIUM_CORE_JOULES = 5_000_000_000L * STELLAR_SCALE;

    /** The energy scale of the V2 sun. */
    public static final long V2_SCALE = 6_000L;
    /**
     * The V2 helium core is 3,000 times something; V2_HELIUM_CORE_JOULES is not derived from this
     * value.
     */
    public static final long V2_HELIUM_CORE_MULTIPLIER = 3_000L;
    /** The V2 helium core's reach. */
    public static final long V2_HELIUM_CORE_JOULES = 180_000_000_000_000_000L;
    /** The V2 helium core rescaled to this star's nameplate. */
    public static final long HELIUM_CORE_JOULES = scaledHeliumCore();
    /**
     * Subtracting the core from Long.MAX_VALUE leaves room to add a full helium core without
     * overflowing.
     */
    public static final long HELIUM_REFUEL_BELOW = Long.MAX_VALUE - HELIUM_CORE_JOULES;

    /**
     * Must run after NAMEPLATE and V2_SCALE are set, because static fields initialize in textual
     * order. HELIUM_LOAD and HELIUM_DIVISOR sit lower in the file but are compile-time constants,
     * so they are already inlined. BigInteger keeps the product from overflowing, and
     * longValueExact throws if the result does not fit in a long.
     */
    private static long scaledHeliumCore() {
        // ratio of the helium cost at this star's nameplate to the cost at the V2 nameplate
        long v2Reach = heliumCost(250_000_000L * V2_SCALE);
        long stellarReach = heliumCost(NAMEPLATE);
        return BigInteger.valueOf(V2_HELIUM_CORE_JOULES).multiply(BigInteger.valueOf(stellarReach))
                .divide(BigInteger.valueOf(v2Reach)).longValueExact();
    }

    /** Factor of the quadratic term in {@link #heliumCost(long)}. */
    public static final long HELIUM_LOAD = 4L;
    /** Divisor of the quadratic term in {@link #heliumCost(long)}. */
    public static final long HELIUM_DIVISOR = 50_000_000L;

    /**
     * Item buffer size for each fuel, and utility bit values.
     */
    public static final int FUEL_BUFFER = 4096;
    public static final int VACUUM_BIT = 1;
    public static final int COOLANT_BIT = 4;

    private StellarNumbers() {}

    /**
     * {@code joules + HELIUM_LOAD * joules² / HELIUM_DIVISOR}, with the square split into quotient and remainder so it
     * does not overflow.
     */
    public static long heliumCost(long joules) {
        // With joules = q*D + r, joules² / D = q*joules + r*q + r²/D, so no term squares the full
        // value. The r² term truncates separately, so the sum can differ from the exact floor by
        // rounding. Correct for joules >= 0 only.
        long q = joules / HELIUM_DIVISOR, r = joules % HELIUM_DIVISOR;
        return joules + HELIUM_LOAD * (q * joules) + HELIUM_LOAD * (r * q) + HELIUM_LOAD * (r * r) / HELIUM_DIVISOR;
    }

}
