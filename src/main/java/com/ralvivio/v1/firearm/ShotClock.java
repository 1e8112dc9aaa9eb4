package com.ralvivio.v1.firearm;

/**
 * Fixed-rate fire lockout clock shared by client prediction and server admission.
 *
 * <p>The scheduler does not use integer tick deadlines. A deadline on an integer tick would turn a fractional cadence such
 * as {@code 750.0 rpm -> 1.6 ticks} into one or two ticks depending on when the click lands. The double-precision
 * accumulator preserves the fractional cadence while {@link #due} still fires only on the integer tick being delivered.</p>
 *
 * <p>The server uses the same accumulator, but clicks arrive with transport and scheduling jitter.
 * {@link #SERVER_SLACK_TICKS} is the jitter credit: a click up to that many ticks early is admitted, and a late click
 * may place its deadline up to that many ticks before the current tick, so late arrivals do not drift the cadence
 * permanently slower.</p>
 */
public final class ShotClock {

    /** Server jitter credit in ticks. */
    public static final double SERVER_SLACK_TICKS = 3.0;

    /**
     * Negative infinity means no deadline, so the first due or admit always passes.
     */
    private double next = Double.NEGATIVE_INFINITY;
    private boolean held;

    /**
     * Release every shot interval that should be admitted at {@code now}.
     *
     * <p>{@code maxShots} bounds one delivery only. When the batch is exhausted before the cadence reaches {@code now},
     * the next interval returns no earlier than {@code now + ticksPerShot}; missed shots are dropped, not deferred.</p>
     */
    public int due(long now, float ticksPerShot, int maxShots) {
        if (!held) {
            held = true;
            // Starting a hold keeps a pending future deadline, but never starts from a stale past one.
            if (!(next > now)) next = now;
        }
        int shots = 0;
        // Example: at 1.6 ticks per shot, shots land at 0, 1.6, 3.2, so ticks 0..4 yield 1, 0, 1,
        // 0, 1.
        while (next <= now && shots < maxShots) {
            shots++;
            next += ticksPerShot;
        }
        // Never chain immediately after a bounded batch; the rest of the backlog becomes lockout.
        if (next <= now) next = now + ticksPerShot;
        return shots;
    }

    /** Mark the trigger released; the next {@link #due} starts a new hold. */
    public void release() {
        held = false;
    }

    /**
     * Server-only admission for the next cadence interval.
     *
     * <p>Unlike {@link #due(long, float, int)}, which fires every interval that is due, this admits at most one interval
     * per call.</p>
     */
    public boolean admit(long now, float ticksPerShot, double slackTicks) {
        // Rejects a click more than slackTicks before its deadline; admitting it does not change
        // next.
        if (next > now + slackTicks) return false;
        // Clamping to now - slack keeps a long idle gap from banking a burst of shots later.
        next = Math.max(next, now - slackTicks) + ticksPerShot;
        return true;
    }

    /** Return to an empty clock. */
    public void reset() {
        next = Double.NEGATIVE_INFINITY;
        held = false;
    }

    /** Next deadline in ticks. */
    public double next() {
        return next;
    }
}
