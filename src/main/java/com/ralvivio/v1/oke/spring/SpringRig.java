package com.ralvivio.v1.oke.spring;

import java.util.Arrays;

/**
 * The spring state of one entity: position, velocity and kick follower per
 * channel, stepped at the fixed rate of {@link SpringTime} from whatever
 * {@link SpringProfile} it is handed.
 * <p>
 * The state is double-buffered so that reads interpolate between the last two
 * steps with the fraction of the current step that has elapsed. A catch-up burst
 * is clamped to {@link #MAX_CATCH_UP_STEPS}, a rewind never steps, and on the
 * first advance the previous buffer equals the current one.
 */
public final class SpringRig {

    /** Most steps a single advance computes: one second. */
    public static final int MAX_CATCH_UP_STEPS = SpringTime.STEPS_PER_SECOND;

    /** Below this an undriven channel is snapped to exact rest. */
    public static final double REST_EPSILON = 1e-9;

    private static final int C = SpringChannel.COUNT;

    private SpringProfile profile;
    private int entityId;

    /** Double-buffered by reference: {@code current} is the newest step. */
    private double[] current = new double[3 * C];
    private double[] previous = new double[3 * C];

    /** The rate each input channel is currently fed. */
    private final double[] input = new double[C];

    private long step;
    private long lastNanos;
    private double alpha;
    private boolean started;
    private long computedSteps;

    public SpringRig(final SpringProfile profile, final int entityId) {
        this.profile = requireProfile(profile);
        this.entityId = entityId;
    }

    public void setProfile(final SpringProfile profile) {
        this.profile = requireProfile(profile);
    }

    public SpringProfile profile() {
        return profile;
    }

    public void setEntityId(final int entityId) {
        this.entityId = entityId;
    }

    public int entityId() {
        return entityId;
    }

    /** Return to rest; time is re-anchored on the next advance. */
    public void reset() {
        Arrays.fill(current, 0.0);
        Arrays.fill(previous, 0.0);
        Arrays.fill(input, 0.0);
        started = false;
        alpha = 0.0;
    }

    /**
     * Advance to {@code nanos}. A timestamp earlier than the last one is ignored.
     * The first call only anchors the step count; later ones step the springs,
     * skip stepping entirely while everything is exactly at rest, and update the
     * interpolation factor.
     */
    public void advanceTo(final long nanos) {
        if (started && nanos < lastNanos) {
            return;
        }
        final long target = SpringTime.stepAt(nanos);
        if (!started) {
            started = true;
            step = target;
            // Copying current into previous means the first reads do not interpolate from a stale
            // buffer.
            System.arraycopy(current, 0, previous, 0, current.length);
        } else if (target > step) {
            final long due = target - step;
            // Skipping the loop leaves computedSteps unchanged while a rig sits idle at rest.
            if (atExactRest()) {
                // Nothing would change; only the older buffer has to match.
                Arrays.fill(previous, 0.0);
            } else {
                // Beyond MAX_CATCH_UP_STEPS the remaining steps are dropped. step still jumps to
                // target, so the simulation falls behind wall time rather than catching up later.
                for (long i = 0, run = Math.min(due, MAX_CATCH_UP_STEPS); i < run; i++) {
                    stepOnce();
                }
            }
            // After a rewind, target is at most step, so nothing steps and only alpha changes.
            step = target;
        }
        lastNanos = nanos;
        // alpha depends only on nanos; for example, 0.5 ms into a second gives 0.48.
        alpha = SpringTime.fractionAt(nanos);
    }

    // ── hooks ─────────────────────────────────────────────────────────────────

    /**
     * Fire the standing response onto every channel: base impulse plus the
     * deterministic signed perturbation (see {@link SpringJitter}). Call after
     * {@link #advanceTo(long)} if both apply in the same frame.
     * <p>
     * This adds to a spring that may still be swinging, so shots stack rather
     * than restart.
     */
    public void fire(final int shotCounter, final double scale) {
        final double s = clampScale(scale);
        if (s == 0.0) {
            return;
        }
        final SpringProfile p = profile;
        for (int c = 0; c < C; c++) {
            double impulse = p.spread(c);
            double j = p.impulse(c);
            if (impulse != 0.0) {
                // A channel with no spread always gets exactly its base impulse.
                j += impulse * SpringJitter.signed(entityId, shotCounter, c);
            }
            // Only the follower f of the current buffer receives the kick, so x starts to move on
            // the next step and the interpolated value does not jump.
            current[3 * c + 2] += s * j;
        }
    }

    public void fireAt(final long nanos, final int shotCounter, final double scale) {
        advanceTo(nanos);
        fire(shotCounter, scale);
    }

    /**
     * One channel's kick for a given shot, without a rig: exactly what
     * {@link #fire} deposits on that channel at unit scale.
     */
    public static double kick(final SpringProfile profile, final SpringChannel channel,
                              final int entityId, final int shotCounter) {
        final int c = channel.ordinal();
        final double spread = profile.spread(c);
        double j = profile.impulse(c);
        if (spread != 0.0) {
            j += spread * SpringJitter.signed(entityId, shotCounter, c);
        }
        return j;
    }

    /** Fire one hook's impulses, scaled by intensity. */
    public void impulse(final SpringHook hook, final double scale) {
        final double s = clampScale(scale);
        if (s == 0.0) {
            return;
        }
        final SpringProfile p = profile;
        final int h = hook.ordinal();
        for (int c = 0; c < C; c++) {
            current[3 * c + 2] += s * p.hookImpulse(h, c);
        }
    }

    public static double clampScale(final double scale) {
        // Non-finite and non-positive scales are dropped; the rest is capped at 1.
        return Double.isFinite(scale) && scale > 0.0 ? Math.min(scale, 1.0) : 0.0;
    }

    public void impulseAt(final long nanos, final SpringHook hook, final double scale) {
        advanceTo(nanos);
        impulse(hook, scale);
    }

    // ── look input ────────────────────────────────────────────────────────────

    /**
     * Feed the two sway springs the rate, in degrees per second, at which their
     * source is turning. A non-finite rate is read as 0.
     */
    public void setLookRate(final double yawDegreesPerSecond, final double pitchDegreesPerSecond) {
        input[SpringChannel.SWAY_X.ordinal()] = finiteOrZero(yawDegreesPerSecond);
        input[SpringChannel.SWAY_Y.ordinal()] = finiteOrZero(pitchDegreesPerSecond);
    }

    public void setLookRateAt(final long nanos, final double yawDegreesPerSecond,
                              final double pitchDegreesPerSecond) {
        advanceTo(nanos);
        setLookRate(yawDegreesPerSecond, pitchDegreesPerSecond);
    }

    // ── reads ─────────────────────────────────────────────────────────────────

    /** Position interpolated between the last two steps. */
    public double value(final SpringChannel channel) {
        final int i = 3 * channel.ordinal();
        // alpha is in [0, 1), so the value lies between the last two steps and reaches the newest
        // only at the next step.
        return previous[i] + (current[i] - previous[i]) * alpha;
    }

    public double velocity(final SpringChannel channel) {
        final int i = 3 * channel.ordinal() + 1;
        return previous[i] + (current[i] - previous[i]) * alpha;
    }

    /** All channels in one read. {@code out.length} must be at least {@link SpringChannel#COUNT}. */
    public void sample(final float[] out) {
        final double a = alpha;
        for (int c = 0; c < C; c++) {
            final int i = 3 * c;
            out[c] = (float) (previous[i] + (current[i] - previous[i]) * a);
        }
    }

    /** Whether every state value of both buffers is within {@code epsilon} of zero and no input is held. */
    public boolean isAtRest(final double epsilon) {
        // Both buffers are checked because value() interpolates between them.
        for (int i = 0; i < current.length; i++) {
            if (Math.abs(current[i]) > epsilon || Math.abs(previous[i]) > epsilon) {
                return false;
            }
        }
        for (int c = 0; c < C; c++) {
            if (input[c] != 0.0) {
                return false;
            }
        }
        return true;
    }

    public long step() {
        return step;
    }

    public double alpha() {
        return alpha;
    }

    public long computedSteps() {
        return computedSteps;
    }

    // ── internals ─────────────────────────────────────────────────────────────

    private void stepOnce() {
        // Steps into the older buffer, then swaps the two.
        final double[] from = current;
        final double[] to = previous;
        final double[] k = profile.coefficients();
        for (int c = 0; c < C; c++) {
            final int s = 3 * c;
            final int q = c * SpringProfile.STRIDE;
            final double x = from[s];
            final double v = from[s + 1];
            final double f = from[s + 2];
            final double u = input[c];
            final double nx = k[q] * x + k[q + 1] * v + k[q + 2] * f + k[q + 7] * u;
            final double nv = k[q + 3] * x + k[q + 4] * v + k[q + 5] * f + k[q + 8] * u;
            final double nf = k[q + 6] * f;
            // An undriven channel that has decayed below REST_EPSILON settles to exact zero.
            if (u == 0.0 && Math.abs(nx) + Math.abs(nv) + Math.abs(nf) < REST_EPSILON) {
                to[s] = 0.0;
                to[s + 1] = 0.0;
                to[s + 2] = 0.0;
            } else {
                to[s] = nx;
                to[s + 1] = nv;
                to[s + 2] = nf;
            }
        }
        current = to;
        previous = from;
        computedSteps++;
    }

    /** True when every current state value and every input is exactly zero. */
    private boolean atExactRest() {
        // Only current is checked; advanceTo zeroes previous itself when this is true.
        for (int i = 0; i < current.length; i++) {
            if (current[i] != 0.0) {
                return false;
            }
        }
        for (int c = 0; c < C; c++) {
            if (input[c] != 0.0) {
                return false;
            }
        }
        return true;
    }

    private static double finiteOrZero(final double value) {
        return Double.isFinite(value) ? value : 0.0;
    }

    private static SpringProfile requireProfile(final SpringProfile profile) {
        if (profile == null) {
            throw new NullPointerException("spring profile");
        }
        return profile;
    }
}
