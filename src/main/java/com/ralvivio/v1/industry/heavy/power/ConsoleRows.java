package com.ralvivio.v1.industry.heavy.power;

import com.ralvivio.v1.industry.heavy.HeavyHints;

/**
 * How a console row is packed into one int.
 *
 * <p>The five fields, from the low bits up:
 * <ul>
 *   <li>machine index, 5 bits – an index into {@link HeavyHints#MACHINE_KEYS};</li>
 *   <li>state, 4 bits;</li>
 *   <li>missing count, 4 bits;</li>
 *   <li>buffer fill, 7 bits – whole percent, clamped to 0..100;</li>
 *   <li>progress, 7 bits – whole percent, clamped to 0..100.</li>
 * </ul>
 */
public final class ConsoleRows {
    /** Range of a console. */
    public static final int RANGE = 48;

    /** Most rows a console carries. */
    public static final int MAX_ROWS = 12;

    /**
     * Pack one machine row. Each field is masked to its width, so an out-of-range value
     * never bleeds into the neighbouring field.
     */
    public static int pack(int machine, int recipeState, int missing,
                           int bufferedPercent, int progressPercent) {
        // Bits 0..26 are used, so a packed row is never negative and the top five bits stay zero.
        // Example: machine 3, state 2, missing 1, buffer 50, progress 100 gives 3 | 64 | 512 |
        // 409600 | 104857600.
        return (machine & 0x1F)
                | ((recipeState & 0xF) << 5)
                | ((missing & 0xF) << 9)
                | ((Math.clamp(bufferedPercent, 0, 100) & 0x7F) << 13)
                | ((Math.clamp(progressPercent, 0, 100) & 0x7F) << 20);
    }

    /** The {@link HeavyHints#MACHINE_KEYS} index a packed row belongs to. */
    public static int machine(int packed) {
        return packed & 0x1F;
    }

    /** The state field, 0..15. */
    public static int state(int packed) {
        // Signed shift is fine here because pack leaves the sign bit clear; the mask drops
        // anything above the field anyway.
        return (packed >> 5) & 0xF;
    }

    /** Missing count, 0..15. */
    public static int missing(int packed) {
        return (packed >> 9) & 0xF;
    }

    /** Buffer fill, whole percent. */
    public static int bufferPercent(int packed) {
        return (packed >> 13) & 0x7F;
    }

    /** Progress, whole percent. */
    public static int progressPercent(int packed) {
        return (packed >> 20) & 0x7F;
    }

    /**
     * The catalogue index for a machine id, {@code -1} if it is not one of
     * {@link HeavyHints#MACHINE_KEYS}.
     */
    public static int indexOf(String id) {
        // The catalogue holds full translation keys, so the bare id is prefixed before comparing;
        // a null id still matches nothing.
        String key = "ouka.heavy.machine." + id;
        // Linear scan; the 5-bit machine field only addresses the first 32 entries.
        for (int i = 0; i < HeavyHints.MACHINE_KEYS.length; i++) {
            if (HeavyHints.MACHINE_KEYS[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
