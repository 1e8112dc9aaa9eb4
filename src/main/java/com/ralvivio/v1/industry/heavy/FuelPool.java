package com.ralvivio.v1.industry.heavy;

/**
 * A fuel machine's small internal joule pool; each fuel item adds a chunk to it.
 */
public final class FuelPool {
    private long joules;

    public long joules() {
        return joules;
    }

    /** Sets the pool; a negative amount becomes zero. */
    public void set(long joules) {
        // Clamping here means a bad saved value can never leave the pool negative.
        this.joules = Math.max(0L, joules);
    }

    public void add(long joules) {
        // Negative amounts are ignored, so add never lowers the pool.
        this.joules += Math.max(0L, joules);
    }

    /** Burns up to {@code want} and returns what was actually taken. */
    public long burn(long want) {
        long taken = Math.min(joules, Math.max(0L, want));
        joules -= taken;
        return taken;
    }

    /** Whether the pool has fallen below {@code threshold}. */
    public boolean needsRefuel(long threshold) {
        return joules < threshold;
    }
}
