package com.ralvivio.v1.industry.bioreactor;

/**
 * A vat's one culture: how far it has run, and how long it runs. Its turbidity is not state and is
 * never stored — it is the logistic curve evaluated at {@link #progress}, so a batch restored
 * mid-culture lands on the same point of the curve it left.
 *
 * <p>The curve is {@link #activity}, {@code 4b(1-b)} with {@code b = 1/(1+e^(-s(p-0.5)))}.
 *
 * <p>This class is arithmetic only; it needs no world, recipe or block.
 */
public final class CultureBatch {
    /** Logistic slope of the turbidity curve. */
    public static final double STEEPNESS = 12.0;

    private int elapsed;
    private int duration;

    /** Begins a culture of {@code ticks} ticks, resetting any previous one. */
    public void start(int ticks) {
        // Zero or negative would make progress divide by zero or leave a batch that is finished
        // before it starts.
        if (ticks < 1) {
            throw new IllegalArgumentException("a culture needs at least one tick, not " + ticks);
        }
        this.duration = ticks;
        this.elapsed = 0;
    }

    /** True while there is a culture to advance and it is not yet done. */
    public boolean running() {
        // Duration 0 is the idle marker, so an empty vat is neither running nor finished.
        return duration > 0 && elapsed < duration;
    }

    /** True once a culture has run its full duration. */
    public boolean finished() {
        return duration > 0 && elapsed >= duration;
    }

    /**
     * Advances one tick if running and powered, and reports whether this was the one that finished
     * the culture.
     *
     * @param powered whether this tick may advance the culture
     * @return true exactly once, on the tick the batch completes
     */
    public boolean tick(boolean powered) {
        if (!running() || !powered) {
            return false;
        }
        // Exactly one tick reaches elapsed == duration, since running() stops further increments
        // after it.
        elapsed++;
        return elapsed == duration;
    }

    /** Empties the vat. Progress restarts from zero. */
    public void empty() {
        elapsed = 0;
        duration = 0;
    }

    /** Completion fraction in {@code [0, 1]}; 0 when idle. */
    public double progress() {
        // Example: elapsed 30 of duration 120 gives 0.25; the min guards a restored elapsed past
        // duration.
        return duration == 0 ? 0 : Math.min(1.0, (double) elapsed / duration);
    }

    /** The logistic turbidity b(p) in (0, 1), for progress clamped to {@code [0, 1]}. */
    public static double turbidity(double progress) {
        // Clamping keeps the exponent within s/2 = 6 either way, so b stays strictly between about
        // 0.0025 and 0.9975.
        double p = Math.clamp(progress, 0.0, 1.0);
        return 1.0 / (1.0 + Math.exp(-STEEPNESS * (p - 0.5)));
    }

    /**
     * The growth-curve activity: {@code 4b(1 - b)} with {@code b = turbidity(progress)}.
     * Peaks at 1 at the 50% inflection, near zero at the ends.
     */
    public static double activity(double progress) {
        double b = turbidity(progress);
        // At p = 0.5, b = 0.5 and activity is 4 × 0.5 × 0.5 = 1; at p = 0 it is about 0.01.
        return 4.0 * b * (1.0 - b);
    }

    public int elapsed() {
        return elapsed;
    }

    public int duration() {
        return duration;
    }

    /** Restores persisted state. An impossible pair reads as an empty vat. */
    public void restore(int elapsed, int duration) {
        // A zero or negative duration, or negative elapsed, cannot come from start(), so the batch
        // resets rather than restoring it.
        if (duration < 1 || elapsed < 0) {
            empty();
            return;
        }
        this.duration = duration;
        // Elapsed past the duration is capped, so a restored batch reads as finished rather than
        // over-run.
        this.elapsed = Math.min(elapsed, duration);
    }
}
