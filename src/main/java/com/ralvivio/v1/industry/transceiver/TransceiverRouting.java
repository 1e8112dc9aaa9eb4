package com.ralvivio.v1.industry.transceiver;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The pure policy behind a transceiver moving resources to its receivers:
 * draining several priorities of receivers in order under one shared budget,
 * with equal-priority receivers taking equal shares and any share a receiver
 * refuses going back into the pool rather than being lost.
 */
public final class TransceiverRouting {
    private TransceiverRouting() {}

    /**
     * Offers {@code amount} to receiver {@code index} and reports how much it
     * took.
     */
    @FunctionalInterface
    public interface Sender {
        /**
         * The return may fall outside 0 and the amount offered; fillTier clamps it to that range.
         */
        long send(int index, long amount);
    }

    /** What one distribution did, per receiver. */
    public record Result(long[] sent, long[] asked, int nextCursor) {
        /**
         * This sums every entry, while Scratch.total sums only the live prefix.
         */
        public long total() {
            long sum = 0;
            for (long s : sent) sum += s;
            return sum;
        }
    }

    /**
     * The working arrays for a distribution, kept across calls so the tick path
     * allocates nothing. The result is read back out of them rather than copied,
     * so it is only valid until the next call on the same object.
     */
    public static final class Scratch {
        /**
         * The arrays only grow and are never shrunk; size marks how much of them belongs to the
         * last distribution.
         */
        private long[] sent = new long[0];
        private long[] asked = new long[0];
        private boolean[] done = new boolean[0];
        private int[] tier = new int[0];
        private int[] open = new int[0];
        private int[] still = new int[0];
        private int[] next = new int[0];
        private int lastExtra;
        private int nextCursor;
        private int size;

        /** @return the per-receiver amounts the last distribution sent, in index order */
        long[] sentArray() {
            return sent;
        }

        /** @return the per-receiver amounts the last distribution asked for */
        long[] askedArray() {
            return asked;
        }

        public long sent(int index) {
            return sent[index];
        }

        public long asked(int index) {
            return asked[index];
        }

        public long total() {
            long sum = 0;
            for (int i = 0; i < size; i++) sum += sent[i];
            return sum;
        }

        public int nextCursor() {
            return nextCursor;
        }

        /**
         * All arrays are reallocated together, so they always share one length.
         */
        private void ensure(int n) {
            if (sent.length < n) {
                sent = new long[n];
                asked = new long[n];
                done = new boolean[n];
                tier = new int[n];
                open = new int[n];
                still = new int[n];
                next = new int[n];
            }
            size = n;
        }

        /** Copies out a standalone result. */
        Result toResult() {
            // Copies only the first size entries, so stale entries from a larger earlier call do
            // not leak out.
            return new Result(Arrays.copyOf(sent, size), Arrays.copyOf(asked, size), nextCursor);
        }
    }

    /**
     * Spends up to {@code budget} across the receivers, highest priority first.
     *
     * <p>Only what a priority could not use carries to the next. Inside a priority
     * the budget is divided evenly; what a receiver does not take is offered again
     * to those that took their whole share.
     *
     * @param priorities each receiver's priority
     * @param available  false for a receiver that must be passed over
     * @param cursor     where the rotation starts, so the remainder units move
     *                   between receivers from one call to the next
     */
    public static Result distribute(long budget, int[] priorities, boolean[] available, int cursor,
            Sender sender) {
        Scratch scratch = new Scratch();
        distributeInto(scratch, budget, priorities, available, cursor, sender);
        return scratch.toResult();
    }

    /**
     * {@link #distribute} writing into reusable arrays rather than allocating its
     * working set. Read the result off {@link Scratch} before calling again.
     */
    public static void distributeInto(Scratch s, long budget, int[] priorities, boolean[] available,
            int cursor, Sender sender) {
        final int n = priorities.length;
        s.ensure(n);
        Arrays.fill(s.sent, 0, n, 0L);
        Arrays.fill(s.asked, 0, n, 0L);
        Arrays.fill(s.done, 0, n, false);
        // floorMod keeps a negative or oversized cursor in range; with no receivers the cursor is
        // simply 0.
        int start = n == 0 ? 0 : Math.floorMod(cursor, n);

        s.lastExtra = -1;
        // A negative budget is treated as zero, so nothing is offered.
        long left = Math.max(0L, budget);
        while (left > 0L) {
            // The highest priority that still has a receiver to pay.
            boolean any = false;
            int top = Integer.MIN_VALUE;
            for (int i = 0; i < n; i++) {
                // Using >= lets the first match set top even at Integer.MIN_VALUE; a plain > would
                // skip receivers at that priority.
                if (available[i] && !s.done[i] && priorities[i] >= top) {
                    top = priorities[i];
                    any = true;
                }
            }
            if (!any) break;

            // That priority's receivers, in slot order starting from the cursor.
            int tierN = 0;
            for (int k = 0; k < n; k++) {
                int i = (start + k) % n;
                if (available[i] && !s.done[i] && priorities[i] == top) s.tier[tierN++] = i;
            }
            left = fillTier(s, tierN, left, sender);
            // Each priority is paid in one visit and marked done, so the loop ends after at most
            // one visit per priority.
            for (int q = 0; q < tierN; q++) s.done[s.tier[q]] = true;
        }
        // The next call starts just past the last receiver that took an extra unit, so the
        // remainder units rotate; with none, the start is kept.
        s.nextCursor = n == 0 ? 0 : s.lastExtra < 0 ? start : (s.lastExtra + 1) % n;
    }

    /**
     * Divides {@code budget} among the tier's first {@code tierN} entries in
     * passes: each pass splits what is left evenly among the receivers that took
     * their whole share in the pass before, until nothing is left or no one takes
     * more.
     *
     * When a pass cannot be divided evenly, the extra units go to the receivers
     * first in the rotation from the cursor.
     */
    private static long fillTier(Scratch s, int tierN, long budget, Sender sender) {
        int[] open = s.open;
        int[] still = s.still;
        int[] next = s.next;
        int openN = tierN;
        System.arraycopy(s.tier, 0, open, 0, tierN);

        long left = budget;
        while (left > 0L && openN > 0) {
            int k = openN;
            // For example, 10 left among 3 receivers gives shares 4, 3, 3, the extra unit going to
            // the first in order.
            long share = left / k;
            long extra = left % k;
            int stillN = 0;
            int cut = 0;
            for (int j = 0; j < k; j++) {
                int i = open[j];
                boolean extraUnit = j < extra;
                long quota = share + (extraUnit ? 1L : 0L);
                // When fewer units are left than receivers, those given nothing stay in for the
                // next pass rather than being dropped.
                if (quota <= 0L) { still[stillN++] = i; continue; }  // nothing to offer it this pass
                long got = Math.clamp(sender.send(i, quota), 0L, quota);
                s.sent[i] += got;
                // How much it was offered, so a receiver that fell short of what
                // was asked can be told apart from one that took it all.
                s.asked[i] += quota;
                left -= got;
                if (got == quota) still[stillN++] = i;
                if (extraUnit && got > 0L) {
                    s.lastExtra = i;
                    cut = stillN;
                }
            }
            // When no one fell short, the amounts left unspent cannot be spread further in this
            // priority, so the loop stops.
            if (stillN == openN) break;  // every receiver took its whole share

            // Move on to the receivers that took everything they were given. Cutting
            // the list at the last one that took an extra unit and switching the
            // halves round rotates who takes the leftover between passes.
            int m = 0;
            for (int q = cut; q < stillN; q++) next[m++] = still[q];
            for (int q = 0; q < cut; q++) next[m++] = still[q];
            // The open and next buffers are swapped, not copied, so each pass reuses the same two
            // arrays.
            int[] swap = open;
            open = next;
            next = swap;
            openN = m;
        }
        return left;
    }

    /**
     * Updates which receivers count as full after one distribution.
     *
     * A receiver that was asked for more than it took becomes full, one that took
     * everything it was asked for does not, and one that was asked for nothing
     * keeps its state. A full receiver stays full only while the source still has
     * more to give. Receivers that do not take are never full.
     *
     * @param full          the fullness of each receiver, updated by this call
     * @param takes         which receivers take at all
     * @param sourceHasMore whether the source has more to give; asked at most once,
     *                      and only when a receiver is full
     */
    public static void settleFull(boolean[] full, Result result, boolean[] takes,
                                  BooleanSupplier sourceHasMore) {
        long[] sent = result.sent();
        long[] asked = result.asked();
        settleFull(full, sent, asked, takes, sourceHasMore);
    }

    public static void settleFull(boolean[] full, long[] sent, long[] asked, boolean[] takes,
                                  BooleanSupplier sourceHasMore) {
        boolean checked = false;
        boolean more = false;
        for (int i = 0; i < full.length; i++) {
            // A receiver that does not take, or that lies beyond the result, is never full.
            if (i >= takes.length || !takes[i] || i >= asked.length) { full[i] = false; continue; }
            // Asked more than sent means the receiver fell short, so it counts as full.
            if (i < asked.length && asked[i] > sent[i]) full[i] = true;
            else if (i < asked.length && asked[i] > 0L) full[i] = false;
            if (full[i]) {
                if (!checked) {
                    // The supplier is called at most once per settle, and only when some receiver
                    // is full.
                    more = sourceHasMore.getAsBoolean();
                    checked = true;
                }
                full[i] = more;
            }
        }
    }
}
