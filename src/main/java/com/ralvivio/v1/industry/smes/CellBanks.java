package com.ralvivio.v1.industry.smes;

import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * A cell wider than the per-bank ceiling of 2^40 J is modelled as several bank participants
 * sharing the real {@link GridParticipant.Cell}. Each bank passes every change of its share
 * on to the owner, so the energy stays in one place.
 *
 * <p>The pool only grows; banks beyond the active count are kept for reuse.
 */
public final class CellBanks {
    private final GridParticipant.Cell owner;
    private Bank[] pool = new Bank[0];
    private int active;
    private boolean banked;

    public CellBanks(GridParticipant.Cell owner) {
        this.owner = owner;
    }

    /**
     * Strictly greater: a capacity of exactly 2^40 J stays a single participant; one joule more
     * needs two banks.
     */
    public static boolean needsBanks(long capacity) {
        return capacity > 1099511627776L;
    }

    public boolean isBanked() {
        return this.banked;
    }

    public int count() {
        return this.active;
    }

    public Bank get(int i) {
        return this.pool[i];
    }

    /**
     * Distribute the cell's totals across the current banks. Capacity, stored energy, charge and
     * discharge are each split equally, with the remainder landing on the low-index banks.
     */
    public void slice(BlockPos pos, long capacity, long stored, long chargeRate, long dischargeRate) {
        // Re-evaluated every slice, so a cell that drops below the ceiling stops being banked and
        // its banks go inactive.
        this.banked = needsBanks(capacity);
        if (!this.banked) {
            this.active = 0;
            return;
        }

        // Rounds up so no bank exceeds 2^40 J; for example 2^41 + 1 J gives 3 banks of
        // 733007751851, 733007751851 and 733007751851 J.
        int n = (int) ceilDiv(capacity, 1099511627776L);
        // Grows the array only when more banks are needed; existing Bank objects keep their
        // identity across slices.
        if (this.pool.length < n) {
            int from = this.pool.length;
            this.pool = Arrays.copyOf(this.pool, n);
            for (int i = from; i < n; i++) {
                this.pool[i] = new Bank(this.owner);
            }
        }
        this.active = n;

        // Each remainder is below n, so the first r banks take one extra unit and the shares sum
        // back to the exact total; 10 J over 3 banks gives 4, 3, 3.
        long capQ = capacity / n, capR = capacity % n;
        long storQ = stored / n, storR = stored % n;
        long chgQ = chargeRate / n, chgR = chargeRate % n;
        long dscQ = dischargeRate / n, dscR = dischargeRate % n;
        for (int i = 0; i < n; i++) {
            this.pool[i].reset(pos,
                capQ + (i < capR ? 1 : 0),
                storQ + (i < storR ? 1 : 0),
                chgQ + (i < chgR ? 1 : 0),
                dscQ + (i < dscR ? 1 : 0));
        }
    }

    /**
     * Offers only the active banks; pooled ones past the active count stay out of the grid.
     */
    public void offerAll(ServerLevel level) {
        for (int i = 0; i < this.active; i++) {
            GridService.offer(level, this.pool[i]);
        }
    }

    /** The energy held across the active banks. */
    public long storedSum() {
        long sum = 0;
        for (int i = 0; i < this.active; i++) {
            sum += this.pool[i].stored();
        }
        return sum;
    }

    private static long ceilDiv(long a, long b) {
        // Assumes a positive and a + b - 1 not overflowing; callers pass a capacity and the 2^40
        // ceiling.
        return (a + b - 1) / b;
    }

    /** One bank's share of a large cell. Not persisted. */
    public static final class Bank implements GridParticipant, GridParticipant.Cell {
        private final GridParticipant.Cell owner;
        private BlockPos pos = BlockPos.ZERO;
        private long capacity;
        private long slot;
        private long charge;
        private long discharge;

        private Bank(GridParticipant.Cell owner) {
            this.owner = owner;
        }

        private void reset(BlockPos pos, long capacity, long stored, long charge, long discharge) {
            this.pos = pos;
            this.capacity = capacity;
            this.slot = stored;
            this.charge = charge;
            this.discharge = discharge;
        }

        @Override
        public BlockPos gridPos() {
            return this.pos;
        }

        @Override
        public GridParticipant.Cell storage() {
            return this;
        }

        @Override
        public long stored() {
            return this.slot;
        }

        @Override
        public long capacity() {
            return this.capacity;
        }

        @Override
        public long maxCharge() {
            return this.charge;
        }

        @Override
        public long maxDischarge() {
            return this.discharge;
        }

        @Override
        public void setStored(long joules) {
            // Clamps to this bank's share, then forwards only the difference, so the owner's total
            // moves by exactly what this bank gained or lost.
            long next = Math.max(0, Math.min(this.capacity, joules));
            long delta = next - this.slot;
            this.slot = next;
            // The owner clamps again to its full capacity, and its own delta accumulates across
            // banks within a tick.
            this.owner.setStored(this.owner.stored() + delta);
        }
    }
}
