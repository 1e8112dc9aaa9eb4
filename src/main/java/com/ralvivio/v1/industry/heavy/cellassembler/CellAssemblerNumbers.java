package com.ralvivio.v1.industry.heavy.cellassembler;

import com.ralvivio.v1.industry.smes.SmesTier;

/**
 * The assembler's tuning values.
 */
public final class CellAssemblerNumbers {

    // ---- pattern ------------------------------------------------------

    /** The box's outer size in blocks. */
    public static final int WIDTH = 12;
    /**
     * The 11 and 15 offsets in boxLoaded, the 2304 volume and the 904 shell count all derive from
     * these; change them together.
     */
    public static final int DEPTH = 12;
    public static final int HEIGHT = 16;

    // ---- jobs ---------------------------------------------------------

    /**
     * One job's energy, as a percentage of the chosen tier's own capacity.
     */
    public static final long ENERGY_PERCENT = 5L;

    /** Ticks per tier rank of a job's length. */
    public static final int TICKS_PER_STEP = 200;

    private CellAssemblerNumbers() {
    }

    /** {@link #ENERGY_PERCENT} of {@code tier}'s capacity: the job's whole fuel. */
    public static long energy(SmesTier tier) {
        // Multiplies before dividing, so with a capacity of 1000 the job takes 50; a capacity
        // below 20 gives 0.
        return tier.capacity() * ENERGY_PERCENT / 100L;
    }

    /** {@code tier}'s job length: ten seconds per tier rank. */
    public static int ticks(SmesTier tier) {
        // Ordinal 0 takes 200 ticks and ordinal 2 takes 600.
        return TICKS_PER_STEP * (tier.ordinal() + 1);
    }

    /**
     * What one powering tick draws: the job's energy spread over its own
     * time, ceiling-divided so the whole energy is drawn by the end.
     */
    public static long draw(SmesTier tier) {
        // For example, an energy of 1001 over 200 ticks draws 6 per tick, reaching 1200, at least
        // the full energy.
        return Math.ceilDiv(energy(tier), ticks(tier));
    }

    /** {@code progress} of {@code total} as permille for the GUI's data slot. */
    public static int permille(int progress, int total) {
        // A zero or negative total reads as 0 instead of dividing by zero.
        if (total <= 0) {
            return 0;
        }
        // The long math keeps progress times 1000 from overflowing int, and a negative or
        // oversized progress clamps into the range 0 to 1000.
        return (int) Math.clamp(progress * 1000L / total, 0L, 1000L);
    }
}
