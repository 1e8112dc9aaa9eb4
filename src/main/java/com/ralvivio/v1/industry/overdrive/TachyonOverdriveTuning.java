package com.ralvivio.v1.industry.overdrive;

/// The Tachyon Overdrive's tuning: one strength setting in percent, from which both the energy
/// draw and the boost handed to the machine are derived.
public final class TachyonOverdriveTuning {

    public static final int MIN_PERCENT = 100;

    public static final int MAX_PERCENT = 1000;

    /// The setting moves in steps of ten percent.
    public static final int STEP = 10;

    public static final int DEFAULT_PERCENT = 200;

    /// Joules/tick drawn per hundred percentage points above the floor.
    public static final long DRAW_PER_HUNDRED = 1500L;

    /// A quarter in percent.
    public static final int PERCENT_PER_QUARTER = 25;

    private TachyonOverdriveTuning() {
    }

    /// Forces a percent into the allowed range and onto the nearest step.
    public static int snap(final int percent) {
        final int clamped = Math.clamp(percent, MIN_PERCENT, MAX_PERCENT);
        // Rounding can land outside the range only in theory, so the result is clamped again; for
        // example, 247 becomes 250 and 5000 becomes 1000.
        return Math.clamp(StrictMath.round(clamped / (double) STEP) * STEP, MIN_PERCENT, MAX_PERCENT);
    }

    /// Whether a setting would be left unchanged by [#snap].
    public static boolean valid(final int percent) {
        return percent >= MIN_PERCENT && percent <= MAX_PERCENT && percent % STEP == 0;
    }

    public static long draw(final int percent) {
        // The draw is zero at the floor; for example, 200 percent draws 1500 * 100 / 100 = 1500
        // J/tick, and 1000 percent draws 13500.
        return DRAW_PER_HUNDRED * (snap(percent) - MIN_PERCENT) / 100;
    }

    /// The boost handed to the machine, in quarter quanta.
    public static int boostQuarters(final int percent) {
        // For example, 200 percent gives 8 quarters and 1000 percent gives 40; every snapped step
        // of ten divides down with the remainder dropped.
        return snap(percent) / PERCENT_PER_QUARTER;
    }
}
