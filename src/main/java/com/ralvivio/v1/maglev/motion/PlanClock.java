package com.ralvivio.v1.maglev.motion;

/**
 * A plan tick that follows game time one tick ahead. A drift of more than two
 * ticks resyncs at once; a smaller persistent drift is corrected by one tick
 * after 40 consecutive drifting advances.
 */
public final class PlanClock {
    /** The plan tick. {@code Long.MIN_VALUE} until the first advance. */
    private long plan = Long.MIN_VALUE;
    /** Consecutive advances with a non-zero drift. */
    private int steady;

    /** The plan tick as of the last advance. */
    public long plan() { return plan; }

    /** Sets the plan tick to {@code gameTime} and clears the drift count. */
    public void reset(long gameTime) {
        plan = gameTime;
        steady = 0;
    }

    /** Advances the plan by one tick, nudging it toward {@code gameTime + 1};
     *  does nothing unless {@code runsNormally}. */
    public void advance(long gameTime, boolean runsNormally) {
        if (!runsNormally) return;
        if (plan == Long.MIN_VALUE) {
            plan = gameTime + 1;
            steady = 0;
            return;
        }
        final long predicted = plan + 1;
        final long target = gameTime + 1;
        final long error = target - predicted;
        // Off by more than two ticks: resync.
        if (error > 2 || error < -2) {
            plan = target;
            steady = 0;
            return;
        }

        int ticks = 1;
        if (error == 0) {
            steady = 0;
        } else if (++steady >= 40) {
            // A drift that has persisted for 40 advances is corrected by one tick.
            ticks = 1 + (error > 0 ? 1 : -1);
            steady = 0;
        }

        plan += ticks;
    }
}
