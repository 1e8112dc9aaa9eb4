package com.ralvivio.v1.sorcery.ward;

/**
 * Turns repeated ward scans into the one event an alarm is allowed to be.
 *
 * <p>An entity arrives when it was absent from the previous scan and is present in the current one.
 */
public final class WardCrossing {

    /** The most entities a single scan tracks; anything beyond is dropped. */
    public static final int MAX = 64;

    private WardCrossing() {
    }

    /** Whether {@code id} was absent from the previous scan. */
    public static boolean isNew(int[] previous, int previousCount, int id) {
        // Clamped so a count above MAX never reads past the arrays.
        int prev = Math.min(previousCount, MAX);
        for (int j = 0; j < prev; j++) {
            if (previous[j] == id) {
                return false;
            }
        }
        return true;
    }

    /** Counts the entities in the current scan that were absent from the previous one. */
    public static int entered(int[] previous, int previousCount, int[] current, int currentCount) {
        // A count larger than MAX is treated as MAX.
        int cur = Math.min(currentCount, MAX);
        int fresh = 0;
        for (int i = 0; i < cur; i++) {
            // Linear search per entry, at most 64 by 64 comparisons per scan.
            if (isNew(previous, previousCount, current[i])) {
                fresh++;
            }
        }
        return fresh;
    }
}
