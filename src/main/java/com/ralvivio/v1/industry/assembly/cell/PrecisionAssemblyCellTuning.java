package com.ralvivio.v1.industry.assembly.cell;

import com.ralvivio.v1.industry.assembly.AssemblyNgTuning;

/**
 * The precision assembly cell's numbers, and how its throughput and energy per item compare with the NG
 * assembly line's.
 */
public final class PrecisionAssemblyCellTuning {
    /** Four stations on the table, one index every {@value #INDEX_TICKS} ticks. */
    public static final int STATIONS = 4;
    public static final int INDEX_TICKS = 3;
    /**
     * 4 stations × 3 ticks = 12 ticks per full turn of the table.
     */
    public static final int CYCLE = STATIONS * INDEX_TICKS;

    /** Arms at every station. */
    public static final int ARMS = 2;

    /** Per tick: three times the NG assembly line's draw. */
    public static final long DRAW_PER_TICK = 3L * AssemblyNgTuning.NG_DRAW;

    public static final int INPUT_SLOTS = 27;
    public static final int OUTPUT_SLOTS = 27;
    public static final int SLOT_MAX = 64;

    public static final int MAX_QUEUE = 8;

    public static final int MAX_REPEAT = 64;

    private PrecisionAssemblyCellTuning() {
    }

    public static long drawPerStep() {
        // Twice the per-tick draw.
        return DRAW_PER_TICK * 2L;
    }

    /** One item per index of the table. */
    public static double itemsPerTick() {
        // 1 / 3 of an item per tick, one item finished per index.
        return 1.0 / INDEX_TICKS;
    }

    public static double ngItemsPerTick() {
        return AssemblyNgTuning.itemsPerTick(24, 2);
    }

    /** How many times the NG assembly line's output the cell produces. */
    public static double throughputRatio() {
        return itemsPerTick() / ngItemsPerTick();
    }

    /** The energy each item costs in the cell, relative to the NG assembly line. */
    public static double energyPerItemRatio() {
        // Energy for one item in the cell: three ticks at triple draw, 9 × NG_DRAW.
        double cell = (double) (DRAW_PER_TICK * INDEX_TICKS);
        // Compared against 12 ticks of NG draw, so the ratio is 9 / 12 = 0.75.
        double line = (double) (AssemblyNgTuning.NG_DRAW * 12L);
        return cell / line;
    }
}
