package com.ralvivio.v1.industry.heavy.sunv2;

import com.ralvivio.v1.industry.energy.GridParticipant;

import java.util.Arrays;

import net.minecraft.core.BlockPos;

/**
 * GridParticipant proxies for the controller's grid flows.
 *
 * When the controller's production or demand exceeds OVERFLOW joules, the flows
 * are split across ceil(peak / OVERFLOW) proxies, each carrying an even integer
 * share of both flows.
 *
 * receive() routes every delivered joule straight to the owning controller.
 *
 * The banks are reset, never reallocated: the pool only grows.
 */
public final class SunV2Banks {
    /** Joules one proxy may represent. */
    private static final long OVERFLOW = 1L << 40;

    /**
     * A slice of the controller's flows. Mutable; reset with new values each time
     * the flows are sliced.
     */
    public static final class Bank implements GridParticipant {
        private final GridParticipant owner;
        private BlockPos pos = BlockPos.ZERO;
        private long produce;
        private long demand;

        private Bank(GridParticipant owner) {
            this.owner = owner;
        }

        private void reset(BlockPos pos, long produce, long demand) {
            this.pos = pos;
            this.produce = produce;
            this.demand = demand;
        }

        /** Reported at the controller's position. */
        @Override
        public BlockPos gridPos() {
            return pos;
        }

        @Override
        public long produce() {
            return produce;
        }

        @Override
        public long demand() {
            return demand;
        }

        @Override
        public void receive(long joules) {
            // Delivered energy goes to the owning controller.
            owner.receive(joules);
        }
    }

    private final GridParticipant owner;
    /**
     * Grown on demand and never shrunk; entries past count() keep stale values from earlier
     * slices.
     */
    private Bank[] pool = new Bank[0];
    private int active;

    public SunV2Banks(GridParticipant owner) {
        this.owner = owner;
    }

    /** Proxies needed for either flow; zero while both fit a single entry. */
    public static int countFor(long produce, long demand) {
        long peak = Math.max(produce, demand);
        // Example: peak 2^41 + 1 gives ceil(2.000…) = 3 proxies; a peak of exactly 2^40 still fits
        // one entry and gives 0.
        return peak <= OVERFLOW ? 0 : (int) ceilDiv(peak, OVERFLOW);
    }

    /** One proxy's slice of a split total — an exact integer split, remainder to the first shares. */
    public static long share(long total, int count, int index) {
        // Example: total 10 over 3 gives 4, 3, 3; the shares always sum back to total.
        return total / count + (index < total % count ? 1 : 0);
    }

    /**
     * Repositions the proxies to this tick's flows and reports whether any are
     * needed (false lets the controller register itself).
     */
    public boolean slice(BlockPos pos, long produce, long demand) {
        int count = countFor(produce, demand);
        // Set before the early return so a tick that needs no proxies leaves count() at zero.
        active = count;
        if (count == 0) {
            return false;
        }
        if (pool.length < count) {
            int old = pool.length;
            pool = Arrays.copyOf(pool, count);
            // Only the new tail gets fresh banks; existing ones are reused by reset below.
            for (int i = old; i < count; i++) {
                pool[i] = new Bank(owner);
            }
        }
        for (int i = 0; i < count; i++) {
            pool[i].reset(pos, share(produce, count, i), share(demand, count, i));
        }
        return true;
    }

    /** Marks no proxies as active. */
    public void clear() {
        active = 0;
    }

    public int count() {
        return active;
    }

    public Bank get(int index) {
        return pool[index];
    }

    private static long ceilDiv(long a, long b) {
        // Assumes a + b - 1 does not overflow, which holds for peaks below Long.MAX_VALUE - 2^40.
        return (a + b - 1) / b;
    }
}
