package com.ralvivio.v1.oke.spring;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tuning of the springs: one set of parameters per channel plus the impulse
 * each hook deposits on each channel.
 * <p>
 * {@link Builder#build()} rejects a profile whose shot, hook or look-input swing
 * would exceed a channel's {@link SpringChannel#maxPeak()}.
 * <p>
 * {@link SpringRig} holds no physics of its own; it holds only the state and
 * steps whatever profile it is handed.
 * <p>
 * The instance is immutable: the per-channel discrete coefficients and the
 * peak-per-impulse figures are computed once, when it is built.
 */
public final class SpringProfile {

    /** Coefficients stored per channel. */
    static final int STRIDE = 9;

    public static final double MIN_FREQUENCY_HZ = 0.5;
    public static final double MAX_FREQUENCY_HZ = 60.0;

    public static final double MIN_DAMPING_RATIO = 0.05;
    public static final double MAX_DAMPING_RATIO = 3.0;

    public static final double MIN_KICK_TAU_SECONDS = 0.004;
    public static final double MAX_KICK_TAU_SECONDS = 0.25;

    /** Look rate, in degrees per second, against which input gains are checked. */
    public static final double REFERENCE_INPUT = 360.0;

    /** Length of the simulated window the peak checks run over. */
    static final double PEAK_WINDOW_SECONDS = 16.0;

    private final SpringParams[] params;
    private final double[] hooks;
    /** Per channel: phi00 phi01 phi02 / phi10 phi11 phi12 / phi22 / gamma0 gamma1. */
    private final double[] coefficients;
    private final double[] peakPerImpulse;

    private SpringProfile(final SpringParams[] params, final double[] hooks) {
        // The copies keep later changes to the builder's arrays from reaching a built profile.
        this.params = Arrays.copyOf(params, SpringChannel.COUNT);
        this.hooks = Arrays.copyOf(hooks, hooks.length);
        this.coefficients = new double[SpringChannel.COUNT * STRIDE];
        this.peakPerImpulse = new double[SpringChannel.COUNT];
        for (int c = 0; c < SpringChannel.COUNT; c++) {
            // Coefficients are computed once here, so stepping never has to evaluate an
            // exponential.
            discretise(this.params[c], coefficients, c * STRIDE);
            peakPerImpulse[c] = peakPerImpulse(coefficients, c * STRIDE);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A builder preloaded with this profile. */
    public Builder toBuilder() {
        final Builder builder = new Builder();
        // Copies into the fresh builder's own arrays, so edits to the builder leave this profile
        // unchanged.
        System.arraycopy(params, 0, builder.params, 0, SpringChannel.COUNT);
        System.arraycopy(hooks, 0, builder.hooks, 0, hooks.length);
        return builder;
    }

    public SpringParams params(final SpringChannel channel) {
        return params[channel.ordinal()];
    }

    /** The impulse one unit of this hook deposits on a channel. */
    public double hookImpulse(final SpringHook hook, final SpringChannel channel) {
        return hooks[hook.ordinal() * SpringChannel.COUNT + channel.ordinal()];
    }

    /** Augmented transition coefficient: row 2 carries the impulse follower, never {@code x}. */
    public double phi(final SpringChannel channel, final int row, final int column) {
        final int base = channel.ordinal() * STRIDE;
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            throw new IndexOutOfBoundsException("phi(" + row + ", " + column + ")");
        }
        // The follower evolves only on its own (f' = -f/τ), so row 2 is zero except on the
        // diagonal.
        if (row == 2) {
            return column == 2 ? coefficients[base + 6] : 0.0;
        }
        return coefficients[base + row * 3 + column];
    }

    public double gamma(final SpringChannel channel, final int row) {
        if (row < 0 || row > 2) {
            throw new IndexOutOfBoundsException("gamma(" + row + ")");
        }
        // u is never changed by a step, so its row in the input column is always zero.
        return row == 2 ? 0.0 : coefficients[channel.ordinal() * STRIDE + 7 + row];
    }

    /** Largest {@code |x|} after one unit kick, from rest, without input. */
    public double peakPerImpulse(final SpringChannel channel) {
        return peakPerImpulse[channel.ordinal()];
    }

    /**
     * Returns the live internal array with no copy; SpringRig reads it on every step and must not
     * write to it.
     */
    double[] coefficients() {
        return coefficients;
    }

    /** The impulse that makes a spring of this shape peak at {@code peak}. */
    public static double impulseForPeak(final SpringParams shape, final double peak) {
        if (!Double.isFinite(peak)) {
            throw new IllegalArgumentException("peak " + peak + " is not finite");
        }
        if (!inRange(shape.frequencyHz(), MIN_FREQUENCY_HZ, MAX_FREQUENCY_HZ)
                || !inRange(shape.dampingRatio(), MIN_DAMPING_RATIO, MAX_DAMPING_RATIO)
                || !inRange(shape.kickTauSeconds(), MIN_KICK_TAU_SECONDS, MAX_KICK_TAU_SECONDS)) {
            throw new IllegalArgumentException("spring shape " + shape + " is outside the allowed ranges");
        }
        final double[] k = new double[STRIDE];
        // Input gain plays no part in the impulse response, so it is zeroed. A negative peak
        // yields a negative impulse. Only the shape is checked; impulse, spread and gain are not.
        discretise(shape.withInputGain(0.0), k, 0);
        return peak / peakPerImpulse(k, 0);
    }

    // ── stepping (package-private accessors for the rig) ──────────────────────

    double impulse(final int c) {
        return params[c].impulse();
    }

    double spread(final int c) {
        return params[c].spread();
    }

    double hookImpulse(final int hook, final int c) {
        return hooks[hook * SpringChannel.COUNT + c];
    }

    /**
     * The continuous system over one step, as a row-major 4x4 matrix over
     * {@code (x, v, f, u)}: a damped oscillator driven by a decaying kick
     * {@code f} and a held input {@code u}.
     */
    static double[] augmented(final SpringParams p) {
        // Column u is left all zero, so the exponential treats the input as held constant across
        // the step. Row f decays at rate 1/τ, so its exponential entry is exp(-h/τ).
        final double omega = p.omega();
        final double h = SpringTime.STEP_SECONDS;
        final double[] m = new double[16];
        m[1] = h;
        m[4] = -omega * omega * h;
        m[5] = -2.0 * p.dampingRatio() * omega * h;
        m[6] = h;
        m[7] = p.inputGain() * h;
        m[10] = -h / p.kickTauSeconds();
        return m;
    }

    /**
     * Fills the nine-slot block at base from the 4x4 exponential. Slots 0-5 are rows x and v over
     * (x, v, f), slot 6 is the f-on-f decay, and slots 7-8 are the u column for x and v.
     * SpringRig.stepOnce reads the same layout, so the two must change together.
     */
    static void discretise(final SpringParams p, final double[] out, final int base) {
        // Every step is exact for this linear system, since its only approximation is the matrix
        // exponential.
        final double[] k = MatrixExponential.exp(augmented(p), 4);
        out[base] = k[0];
        out[base + 1] = k[1];
        out[base + 2] = k[2];
        out[base + 3] = k[4];
        out[base + 4] = k[5];
        out[base + 5] = k[6];
        out[base + 6] = k[10];
        out[base + 7] = k[3];
        out[base + 8] = k[7];
    }

    /** Largest {@code |x|} after one unit kick from rest, simulated over {@link #PEAK_WINDOW_SECONDS}. */
    static double peakPerImpulse(final double[] k, final int base) {
        // Starts with f = 1 and x = v = 0: a unit kick held in the follower, which reaches x only
        // through the coupling over the following steps.
        double x = 0.0;
        double v = 0.0;
        double f = 1.0;
        double peak = 0.0;
        // 16 s at 960 steps per second is 15360 steps, enough for the slowest allowed spring (0.5
        // Hz) to swing several times.
        final int steps = (int) Math.round(PEAK_WINDOW_SECONDS * SpringTime.STEPS_PER_SECOND);
        for (int i = 0; i < steps; i++) {
            final double nx = k[base] * x + k[base + 1] * v + k[base + 2] * f;
            final double nv = k[base + 3] * x + k[base + 4] * v + k[base + 5] * f;
            f = k[base + 6] * f;
            x = nx;
            v = nv;
            peak = Math.max(peak, Math.abs(x));
        }
        return peak;
    }

    /** Largest {@code |x|} under a held unit input starting from rest. */
    static double peakPerStepInput(final double[] k, final int base) {
        double x = 0.0;
        double v = 0.0;
        double peak = 0.0;
        final int steps = (int) Math.round(PEAK_WINDOW_SECONDS * SpringTime.STEPS_PER_SECOND);
        for (int i = 0; i < steps; i++) {
            // With u = 1 the input column is added unscaled each step, so the result is the peak
            // per unit of rate.
            final double nx = k[base] * x + k[base + 1] * v + k[base + 7];
            final double nv = k[base + 3] * x + k[base + 4] * v + k[base + 8];
            x = nx;
            v = nv;
            peak = Math.max(peak, Math.abs(x));
        }
        return peak;
    }

    private static boolean inRange(final double value, final double min, final double max) {
        return value >= min && value <= max;
    }

    /**
     * Collects a complete profile, then validates the profile as a whole when it
     * is built.
     */
    public static final class Builder {

        private final SpringParams[] params = new SpringParams[SpringChannel.COUNT];
        private final double[] hooks = new double[SpringHook.COUNT * SpringChannel.COUNT];

        private Builder() {
            Arrays.fill(params, SpringParams.DEFAULT);
        }

        public Builder channel(final SpringChannel channel, final SpringParams value) {
            if (value == null) {
                throw new NullPointerException("spring params for " + channel.key());
            }
            params[channel.ordinal()] = value;
            return this;
        }

        /** Sets the impulse one unit of this hook deposits on this channel. */
        public Builder hook(final SpringHook hook, final SpringChannel channel, final double impulse) {
            // Values are stored unchecked; build() rejects non-finite ones.
            hooks[hook.ordinal() * SpringChannel.COUNT + channel.ordinal()] = impulse;
            return this;
        }

        public SpringParams channel(final SpringChannel channel) {
            return params[channel.ordinal()];
        }

        /** Every violated constraint, without building anything. */
        public List<String> validate() {
            final List<String> problems = new ArrayList<>();
            for (int c = 0; c < SpringChannel.COUNT; c++) {
                final SpringChannel channel = SpringChannel.byOrdinal(c);
                final SpringParams p = params[c];
                final String name = channel.key();
                // The peak simulations need a sane shape to mean anything; they
                // are skipped when any of these checks fails.
                boolean shapeOk = true;
                if (!inRange(p.frequencyHz(), MIN_FREQUENCY_HZ, MAX_FREQUENCY_HZ)) {
                    problems.add(name + ": frequency " + p.frequencyHz() + " Hz is outside "
                            + MIN_FREQUENCY_HZ + ".." + MAX_FREQUENCY_HZ);
                    shapeOk = false;
                }
                if (!inRange(p.dampingRatio(), MIN_DAMPING_RATIO, MAX_DAMPING_RATIO)) {
                    problems.add(name + ": damping ratio " + p.dampingRatio() + " is outside "
                            + MIN_DAMPING_RATIO + ".." + MAX_DAMPING_RATIO);
                    shapeOk = false;
                }
                if (!inRange(p.kickTauSeconds(), MIN_KICK_TAU_SECONDS, MAX_KICK_TAU_SECONDS)) {
                    problems.add(name + ": kick time constant " + p.kickTauSeconds() + " s is outside "
                            + MIN_KICK_TAU_SECONDS + ".." + MAX_KICK_TAU_SECONDS);
                    shapeOk = false;
                }
                if (!Double.isFinite(p.impulse())) {
                    problems.add(name + ": impulse " + p.impulse() + " is not finite");
                    shapeOk = false;
                }
                // Written as a negated >= so that NaN fails too.
                if (!(p.spread() >= 0.0) || !Double.isFinite(p.spread())) {
                    problems.add(name + ": spread " + p.spread() + " must be finite and not negative");
                    shapeOk = false;
                }
                if (!Double.isFinite(p.inputGain())) {
                    problems.add(name + ": input gain " + p.inputGain() + " is not finite");
                    shapeOk = false;
                } else if (p.inputGain() != 0.0 && !channel.acceptsInput()) {
                    problems.add(name + ": input gain " + p.inputGain()
                            + " on a channel that takes no look input");
                    shapeOk = false;
                }
                boolean hooksFinite = true;
                for (int h = 0; h < SpringHook.COUNT; h++) {
                    final double impulse = hooks[h * SpringChannel.COUNT + c];
                    if (!Double.isFinite(impulse)) {
                        problems.add(name + ": " + SpringHook.byOrdinal(h).key()
                                + " impulse " + impulse + " is not finite");
                        hooksFinite = false;
                    }
                }
                // Hook finiteness problems are still reported for a channel whose shape failed,
                // but its peak checks are skipped.
                if (!shapeOk) {
                    continue;
                }
                // Unit input gain, so the step-input peak comes out per unit of rate.
                final double[] k = new double[STRIDE];
                discretise(p.withInputGain(channel.acceptsInput() ? 1.0 : 0.0), k, 0);
                final double perImpulse = peakPerImpulse(k, 0);
                // Counts the spread at its full size on top of the base impulse's magnitude.
                final double shot = (Math.abs(p.impulse()) + p.spread()) * perImpulse;
                if (shot > channel.maxPeak()) {
                    problems.add(name + ": one shot swings it " + shot + " (limit "
                            + channel.maxPeak() + "); impulse " + p.impulse() + ", spread " + p.spread());
                }
                // Each hook on its own has to stay within the channel's limit.
                if (hooksFinite) {
                    for (int h = 0; h < SpringHook.COUNT; h++) {
                        // Hooks are bounded one at a time; stacked hooks or shots are not checked.
                        final double swing = Math.abs(hooks[h * SpringChannel.COUNT + c]) * perImpulse;
                        if (swing > channel.maxPeak()) {
                            problems.add(name + ": one " + SpringHook.byOrdinal(h).key()
                                    + " swings it " + swing + " (limit " + channel.maxPeak() + ")");
                        }
                    }
                }
                if (channel.acceptsInput() && p.inputGain() != 0.0) {
                    final double omega = p.omega();
                    // A held unit rate settles at 1/ω², which bounds the peak from below.
                    final double perRate = Math.max(peakPerStepInput(k, 0), 1.0 / (omega * omega));
                    // Scaled to the rate of one full turn per second.
                    final double swing = Math.abs(p.inputGain()) * REFERENCE_INPUT * perRate;
                    if (swing > channel.maxPeak()) {
                        problems.add(name + ": looking round at " + REFERENCE_INPUT + " deg/s swings it "
                                + swing + " (limit " + channel.maxPeak() + "); input gain "
                                + p.inputGain());
                    }
                }
            }
            // An empty list means build() will succeed.
            return Collections.unmodifiableList(problems);
        }

        public SpringProfile build() {
            final List<String> problems = validate();
            if (!problems.isEmpty()) {
                throw new IllegalArgumentException("invalid spring profile: "
                        + String.join("; ", problems));
            }
            // Profile construction repeats the discretisation for each channel; validate() throws
            // those arrays away.
            return new SpringProfile(params, hooks);
        }
    }
}
