package com.ralvivio.v1.industry.heavy.cellassembler;

import com.ralvivio.v1.industry.smes.SmesTier;

/**
 * The assembler's output slot: one tier, one count, capped. All a job
 * produces is a tier and how many cells of that tier are waiting; this owns
 * the accounting and nothing else.
 */
public final class CellAssemblerOutput {
    /** The cap: sixteen cells. */
    public static final int CAP = 16;

    /** The slot's tier; {@code null} whenever it is empty. */
    private SmesTier tier;
    /**
     * The count stays between 0 and CAP, and it is 0 exactly when tier is null.
     */
    private int count;

    /**
     * Whether {@code wanted} has room: an empty slot takes any tier; a filled
     * one only more of exactly its own.
     */
    public boolean room(SmesTier wanted) {
        // && binds tighter than ||, so an empty slot takes any tier even when a stale tier would
        // differ.
        return count == 0 || tier == wanted && count < CAP;
    }

    /**
     * Adds one cell -- the delivery end of a job.
     *
     * @return {@code false} when it does not fit (tier mismatch or full)
     */
    public boolean add(SmesTier wanted) {
        if (!room(wanted)) {
            return false;
        }
        tier = wanted;
        count++;
        return true;
    }

    /** The stored tier; {@code null} when empty. */
    public SmesTier tier() {
        return tier;
    }

    public int count() {
        return count;
    }

    /**
     * Removes up to {@code amount} cells.
     *
     * @return how many were taken
     */
    public int take(int amount) {
        // A negative amount takes nothing; clamping to the count means it never goes below zero.
        int taken = Math.clamp(amount, 0, count);
        count -= taken;
        if (count == 0) {
            tier = null;
        }
        return taken;
    }

    /** Restores a saved slot, clamped to the cap. */
    public void restore(SmesTier savedTier, int savedCount) {
        count = Math.clamp(savedCount, 0, CAP);
        // The tier is dropped at zero, keeping the null-when-empty rule even for a saved non-null
        // tier.
        tier = (count == 0) ? null : savedTier;
    }
}
