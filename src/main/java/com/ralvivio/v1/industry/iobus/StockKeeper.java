package com.ralvivio.v1.industry.iobus;

import java.util.ArrayList;
import java.util.List;

/**
 * How one tick's budget is spread over a bus's entries. Pure, so it can be checked on its own;
 * the actual moving is done by the caller's {@link Mover}.
 */
public final class StockKeeper {
    /** Default amount one tick may move. */
    public static final long BUDGET = 256;

    private StockKeeper() {}

    /**
     * Moves up to {@code amount} for entry {@code index}. Returns how much actually moved —
     * possibly nothing.
     */
    @FunctionalInterface
    public interface Mover {
        long move(int index, long amount);
    }

    /** What one {@link #distribute} tells the caller: what moved, per entry, and where to start next time. */
    public record Result(long[] moved, int nextCursor) {
        public long total() {
            long sum = 0;
            for (long m : moved) {
                sum += m;
            }
            return sum;
        }
    }

    /**
     * Amount in stock above a floor; a negative floor counts as zero.
     */
    public static long surplus(long inSilo, long keep) {
        // Example: 100 in the vault with a floor of 30 gives 70; a floor of -5 counts as 0 and
        // gives 100; a floor above the stock gives 0.
        return Math.max(0, inSilo - Math.max(0, keep));
    }

    /**
     * Spends the budget over the entries with surplus in rounds of equal shares, starting at the
     * cursor. The remainder of each division goes one unit each to the first entries of the round.
     * An entry stays in the next round only if it took its whole share and still has surplus left;
     * budget it left unused is shared out again. Stops when the budget is spent, no entry is open,
     * or a round moved nothing.
     *
     * @param surplus per-entry surplus; {@code surplus.length} is the entry count
     * @param mover   moves for entry {@code index}, up to {@code amount} (its answer is clamped to
     *                {@code 0..amount})
     */
    public static Result distribute(long budget, long[] surplus, int cursor, Mover mover) {
        int n = surplus.length;
        long[] moved = new long[n];
        long[] left = new long[n];
        // floorMod keeps a negative or oversized cursor inside 0..n-1; with no entries the start
        // is 0, avoiding a division by zero.
        int start = n == 0 ? 0 : Math.floorMod(cursor, n);
        // The open entries, in order starting from the cursor.
        List<Integer> open = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            int i = (start + k) % n;
            left[i] = Math.max(0, surplus[i]);
            if (left[i] > 0) {
                open.add(i);
            }
        }
        long rest = Math.max(0, budget);
        int lastExtra = -1;
        int lastServed = -1;
        while (rest > 0 && !open.isEmpty()) {
            int k = open.size();
            // Example: a budget of 10 over 3 open entries gives a share of 3 and an extra of 1, so
            // the first entry is offered 4 and the others 3.
            long share = rest / k;
            long extra = rest % k;
            List<Integer> stillOpen = new ArrayList<>();
            int cut = 0;
            boolean progress = false;
            for (int j = 0; j < k; j++) {
                int i = open.get(j);
                boolean extraUnit = j < extra;
                long quota = Math.min(share + (extraUnit ? 1 : 0), left[i]);
                // Happens when the rest is smaller than the number of open entries, so the share
                // is 0 and only the first few get an extra unit.
                if (quota <= 0) {
                    // No share this round; the entry stays open for the next one.
                    stillOpen.add(i);
                    continue;
                }
                // The mover's answer is clamped to 0..quota, so a misbehaving mover cannot push
                // rest below zero or over-count moved.
                long got = Math.clamp(mover.move(i, quota), 0, quota);
                moved[i] += got;
                left[i] -= got;
                rest -= got;
                progress |= got > 0;
                if (got > 0) {
                    lastServed = i;
                }
                // Stays open only if its whole share was taken and surplus remains.
                if (got == quota && left[i] > 0) {
                    stillOpen.add(i);
                }
                // Remember the last entry that used an extra unit; the next round starts after it.
                if (extraUnit && got > 0) {
                    lastExtra = i;
                    cut = stillOpen.size();
                }
            }
            // Without this check a round where every mover returns 0 would loop forever, since
            // rest would never shrink.
            if (!progress) {
                break; // every open entry refused
            }
            // Next round: rotate so the entries after the last extra unit come first.
            open = new ArrayList<>(stillOpen.subList(cut, stillOpen.size()));
            // Entries after the one that last took an extra unit move to the front, so the
            // remainder goes to different entries each round.
            open.addAll(stillOpen.subList(0, cut));
        }
        // Continue past the last entry that used an extra unit, or else past the last one served.
        int last = lastExtra >= 0 ? lastExtra : lastServed;
        // When nothing moved at all, the next tick starts at the same place again.
        int nextCursor = n == 0 ? 0 : last < 0 ? start : (last + 1) % n;
        return new Result(moved, nextCursor);
    }
}
