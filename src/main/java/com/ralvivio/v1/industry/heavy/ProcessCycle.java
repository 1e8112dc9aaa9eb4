package com.ralvivio.v1.industry.heavy;

/**
 * The cycle of a standalone process block, counted in steps: a running cycle
 * advances one step per {@link #step()} call.
 */
public final class ProcessCycle {
    private int ticks;
    private int progress;

    /** Starts a cycle of {@code ticks} steps; a fresh start discards any old progress. */
    public void start(final int ticks) {
        if (ticks < 1) {
            throw new IllegalArgumentException("a cycle needs at least one step: " + ticks);
        }
        this.ticks = ticks;
        this.progress = 0;
    }

    /** Stops the cycle without finishing it, discarding its progress. */
    public void abandon() {
        this.ticks = 0;
        this.progress = 0;
    }

    public boolean running() {
        return this.ticks > 0;
    }

    /**
     * Advances one step. True once progress has reached the cycle length. While
     * {@link #running()} is false the call is inert.
     */
    public boolean step() {
        // An idle cycle has no length, so stepping it makes no progress and never reports
        // completion.
        if (this.ticks <= 0) {
            return false;
        }
        this.progress++;
        if (this.progress < this.ticks) {
            return false;
        }
        // Progress is left at the cycle length; the caller must start or abandon the cycle, or
        // every later step returns true again.
        return true;
    }

    /** Restores saved state, clamped, so a reloaded machine resumes mid-cycle. */
    public void restore(final int ticks, final int progress) {
        this.ticks = Math.max(0, ticks);
        // Progress is clamped to the restored length, so a saved progress past the end resumes as
        // already finished.
        this.progress = Math.clamp(progress, 0, this.ticks);
    }

    /** Steps per cycle, 0 while idle. */
    public int ticks() {
        return this.ticks;
    }

    public int progress() {
        return this.progress;
    }

    /** Completed fraction, 0 while idle. */
    public float fraction() {
        // Capped at 1 in case progress has gone past the cycle length.
        return this.ticks <= 0 ? 0.0F : Math.min(1.0F, (float) this.progress / this.ticks);
    }
}
