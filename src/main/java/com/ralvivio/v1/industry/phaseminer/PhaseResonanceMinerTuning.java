/*
 * Holds the miner's fixed speed, area, buffer and power numbers, and the helpers that clamp a
 * requested area into range.
 */
package com.ralvivio.v1.industry.phaseminer;

public final class PhaseResonanceMinerTuning {
    public static final int STRIKE_GAP = 1;
    public static final int OLD_STRIKE_GAP = 4;
    /**
     * 4 / 1 gives a multiplier of 4.0.
     */
    public static final float SPEED_MULTIPLIER = (float) OLD_STRIKE_GAP / STRIKE_GAP;
    public static final int MAX_BLOCKS_PER_MINUTE = 1200;

    public static final int WIDTH_MIN = 1;
    public static final int WIDTH_MAX = 9;
    public static final int DEPTH_MIN = 1;
    public static final int DEPTH_MAX = 32;

    public static final int BUFFER_SLOTS = 54;

    public static final long DRAW_BASE = 6_000L;
    /**
     * 6000 doubled gives 12000.
     */
    public static final long DRAW = DRAW_BASE * 2;

    private PhaseResonanceMinerTuning() {}

    /** Clamps the width and rounds an even width up to the next odd one, so the area has a centre block. */
    public static int oddWidth(final int width) {
        final int clamped = Math.clamp(width, WIDTH_MIN, WIDTH_MAX);
        // Examples: 4 becomes 5, 12 clamps to 9, and 0 clamps to 1.
        return clamped % 2 == 0 ? clamped + 1 : clamped;
    }

    public static int radius(final int oddWidth) {
        // Blocks on each side of the centre; for example, width 5 gives radius 2 and width 9 gives
        // radius 4.
        return (oddWidth - 1) / 2;
    }

    public static int depth(final int depth) {
        // Examples: 0 becomes 1 and 40 becomes 32.
        return Math.clamp(depth, DEPTH_MIN, DEPTH_MAX);
    }
}
