package com.ralvivio.v1.client.ui.orrery;

/**
 * The monitor's one decision, kept as data so a test reads the same answer the Commander does. The
 * order: an incomplete shell first, then a full output, then a stall waiting for power, then
 * running or idle.
 */
public final class ResonanceStatus {

    public enum Line {
        SHELL_INCOMPLETE,
        OUTPUT_FULL,
        WAITING_FOR_POWER,
        RUNNING,
        IDLE
    }

    private ResonanceStatus() {}

    /**
     * The checks run in a fixed order: a broken shell hides every other state, and a full output
     * outranks a power stall.
     */
    public static Line line(final boolean formed, final boolean stalled, final boolean outputFull, final boolean powered) {
        if (!formed) return Line.SHELL_INCOMPLETE;
        if (outputFull) return Line.OUTPUT_FULL;
        if (stalled) return Line.WAITING_FOR_POWER;
        return powered ? Line.RUNNING : Line.IDLE;
    }

    /** The thousandths the network sends, shown as a whole percent, clamped to 0–100. */
    public static int percent(final int permille) {
        // Integer division truncates, so 999 permille shows 99, and values outside 0 to 1000 are
        // held to 0 and 100.
        return Math.clamp(permille / 10, 0, 100);
    }
}
