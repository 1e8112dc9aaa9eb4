package com.ralvivio.v1.industry.lattice;

/**
 * The numbers behind the atomic lattice crafter.
 */
public final class AtomicLatticeCrafterTuning {

    /** Joules drawn per step. */
    public static final long DRAW_PER_STEP = 6_000L;

    /** Crafts behind each step. */
    public static final int CRAFTS_PER_STEP = 4;

    /** Pause between crafts. */
    public static final int CRAFT_GAP = 10;

    /**
     * These sizes must match the menu's slot ranges: 10 + 36 gives INPUT_END 46, and 46 + 27 gives
     * OUTPUT_END 73.
     */
    public static final int INPUT_SLOTS = 36;
    public static final int OUTPUT_SLOTS = 27;

    /**
     * Taken from the menu's range, so it is 9 and stays in step with the 3 by 3 grid.
     */
    public static final int PATTERN_CELLS =
            AtomicLatticeCrafterMenu.PATTERN_END - AtomicLatticeCrafterMenu.PATTERN_START;

    /** Length of the window the crafting rate is measured over, in seconds. */
    public static final int RATE_WINDOW_SECONDS = 60;

    /** What a push moves per tick. */
    public static final long PUSH_PER_TICK = 256L;

    private AtomicLatticeCrafterTuning() {
    }

    /** Crafts behind a number of steps; a negative count is zero. */
    public static int craftsFor(int steps) {
        // E.g. 3 steps give 12 crafts; -2 steps give 0.
        return Math.max(0, steps) * CRAFTS_PER_STEP;
    }
}
