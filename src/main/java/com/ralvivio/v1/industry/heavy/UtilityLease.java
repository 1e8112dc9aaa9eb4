/*
 * Remembers up to sixteen recent leases as parallel key and tick arrays; a slot counts as live
 * only while its tick is not NEVER. lease records a key, active reports whether any lease happened
 * lately, served counts fresh slots, and clear forgets everything.
 */
package com.ralvivio.v1.industry.heavy;

import java.util.Arrays;

/** A fixed-size memory of which keys leased recently and when. When every
 * slot is taken, the oldest lease is replaced. */
public final class UtilityLease {

    public static final int CAPACITY = 16;
    public static final int ACTIVE_TICKS = 25;
    public static final int WINDOW_TICKS = 10;
    public static final int SERVED_TICKS = 20;

    public static final long NEVER = Long.MIN_VALUE;

    private final long[] keys = new long[CAPACITY];
    private final long[] ticks = new long[CAPACITY];
    private long last = NEVER;

    public UtilityLease() {
        Arrays.fill(ticks, NEVER);
    }

    /**
     * A key already held reuses its slot wherever it sits, so each key fills at most one slot;
     * otherwise the first free slot wins, else the slot with the smallest tick.
     */
    public void lease(long key, long now) {
        int slot = -1;
        int oldest = 0;
        for (int i = 0; i < CAPACITY; i++) {
            if (ticks[i] != NEVER && keys[i] == key) {
                slot = i;
                break;
            }
            if (ticks[i] == NEVER) {
                if (slot < 0) {
                    slot = i;
                }
            } else if (ticks[oldest] != NEVER && ticks[i] < ticks[oldest]) {
                oldest = i;
            }
        }
        if (slot < 0) {
            slot = oldest;
        }
        keys[slot] = key;
        ticks[slot] = now;
        last = now;
    }

    /**
     * With last at 100, now 124 is active and 125 is not.
     */
    public boolean active(long now) {
        return last != NEVER && now - last < ACTIVE_TICKS;
    }

    /** Distinct keys that leased within the serving window. */
    public int served(long now) {
        int count = 0;
        for (int i = 0; i < CAPACITY; i++) {
            if (ticks[i] != NEVER && now - ticks[i] < SERVED_TICKS) {
                count++;
            }
        }
        return count;
    }

    /**
     * Keys stay in place; resetting ticks to NEVER is what frees every slot.
     */
    public void clear() {
        Arrays.fill(ticks, NEVER);
        last = NEVER;
    }
}
