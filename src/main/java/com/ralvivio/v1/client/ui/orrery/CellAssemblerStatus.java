package com.ralvivio.v1.client.ui.orrery;

/**
 * The assembler's status line as pure decisions, no translation and no GUI
 * types: the {@link Line} enum is the contract, the screen maps it to the
 * word-bank strings.
 *
 * <p>Precedence: an unformed shell first, then a stall, then an input
 * shortfall; a running job with none of those speaks its percent.
 */
public final class CellAssemblerStatus {

    /** What the station is saying about itself. */
    public enum Line { NONE, SHELL_INCOMPLETE, WAITING_FOR_POWER, MISSING_INGREDIENTS, PERCENT_DONE }

    private CellAssemblerStatus() {
    }

    /** Precedence in the class doc; idle stations say nothing. */
    public static Line line(boolean structureFormed, boolean stalled, boolean insufficientIngredients,
            boolean assembling) {
        // Order matters: an unformed shell outranks a stall, which outranks missing ingredients,
        // which outranks progress.
        if (!structureFormed) return Line.SHELL_INCOMPLETE;
        if (stalled) return Line.WAITING_FOR_POWER;
        if (insufficientIngredients) return Line.MISSING_INGREDIENTS;
        if (assembling) return Line.PERCENT_DONE;
        return Line.NONE;
    }

    /** Whole percent from the server's permille, clamped at the edges. */
    public static int percent(int permille) {
        // Integer division truncates, so 999 permille reads 99 and only 1000 reads 100;
        // out-of-range input is clamped.
        return Math.clamp(permille / 10, 0, 100);
    }

    /** A negative job tier is idle, a tier ordinal is the job. */
    public static boolean assembling(int jobTier) {
        // Any negative value, not only -1, counts as idle.
        return jobTier >= 0;
    }
}
