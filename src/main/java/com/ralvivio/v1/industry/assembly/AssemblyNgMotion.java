package com.ralvivio.v1.industry.assembly;

/**
 * The carousel's rotational speed slews rather than jumps: it approaches its target exponentially,
 * with one time constant for spinning up and another for slowing down.
 */
public final class AssemblyNgMotion {
    /** Time constant of spin-up, in seconds. */
    public static final double SPIN_UP_TAU = 0.6;

    /** Time constant of slowing, in seconds; slightly longer than spin-up. */
    public static final double STOP_TAU = 0.9;

    public static final double TICKS_PER_SECOND = 20.0;

    private AssemblyNgMotion() {}

    /**
     * Move {@code current} toward {@code target} over {@code dt} seconds: exponential approach with
     * the time constant for the direction of travel, {@link #SPIN_UP_TAU} when speeding up and
     * {@link #STOP_TAU} when slowing.
     *
     * <p>The approach is exact for any step length and never overshoots.
     */
    public static double approach(double current, double target, double dt) {
        if (dt <= 0) return current;
        double tau = target > current ? SPIN_UP_TAU : STOP_TAU;
        // With dt = tau the gap shrinks to e⁻¹, about 37%; it never changes sign.
        double next = target + (current - target) * Math.exp(-dt / tau);
        // Floating point must not be able to leap the target on the final step.
        return target > current ? Math.min(next, target) : Math.max(next, target);
    }

    /** Advance {@code phase} by {@code rate} radians per second over {@code dt} seconds, wrapped. */
    public static double advance(double phase, double rate, double dt) {
        return wrap(phase + rate * dt);
    }

    /** The angular rate, in rad/s, for a cycle of {@code cycle} ticks at {@code angularSpeed}. */
    public static double rate(int cycle, double angularSpeed) {
        // e.g. a 24-tick cycle at speed 1 gives 2π / 1.2 ≈ 5.24 rad/s.
        return 2.0 * Math.PI / (cycle / TICKS_PER_SECOND) * angularSpeed;
    }

    /** Wrap an angle into {@code [0, 2π)}. */
    public static double wrap(double phase) {
        double twoPi = 2.0 * Math.PI;
        double wrapped = phase % twoPi;
        // Java's % keeps the dividend's sign, so negative phases are shifted up by one turn.
        return wrapped < 0 ? wrapped + twoPi : wrapped;
    }

    /**
     * How far the press is pushed in, as a fraction of its full stroke: {@code 0} is clear,
     * {@code 1} fully seated.
     *
     * <p>At rest below {@code 0.80} of the period, eases in until {@code 0.88}, holds until
     * {@code 0.92}, then eases back out. {@code frac} is the fractional period, i.e.
     * {@code phase / 2 PI} for radians.
     */
    public static double pressDepth(double frac) {
        // Takes only the fractional part, so any number of whole periods, negative ones included,
        // gives the same depth.
        double f = frac - Math.floor(frac);
        if (f < 0.80) return 0.0;
        // 0.08 of the period ramps in; with a 24-tick cycle that is about 1.9 ticks.
        if (f < 0.88) return smooth((f - 0.80) / 0.08);
        if (f < 0.92) return 1.0;
        return 1.0 - smooth((f - 0.92) / 0.08);
    }

    /**
     * How far an arm swings out, as a fraction of its full swing: {@code 0} folded back, {@code 1}
     * fully out. A continuous cosine over the period.
     */
    public static double armSwing(double frac) {
        double f = frac - Math.floor(frac);
        return 0.5 - 0.5 * Math.cos(2.0 * Math.PI * f);
    }

    /**
     * Smoothstep: zero slope at both ends, so the press starts and stops without a jump.
     */
    private static double smooth(double t) {
        double c = Math.clamp(t, 0.0, 1.0);
        return c * c * (3.0 - 2.0 * c);
    }

    /**
     * Advance {@code angularSpeed} toward {@code target} over {@code dt} seconds and return the
     * angle swept: {@code [newAngularSpeed, sweptRadians]}.
     *
     * <p>The swept angle is the base rate of a {@code cycle}-tick cycle times the integral of the
     * speed over the step.
     */
    public static double[] integrate(double angularSpeed, double target, double dt, int cycle) {
        if (dt <= 0) return new double[]{angularSpeed, 0.0};
        // The time constant comes from the starting direction and is kept for the whole step, as
        // approach() does.
        double tau = target > angularSpeed ? SPIN_UP_TAU : STOP_TAU;
        double e = Math.exp(-dt / tau);
        double next = target + (angularSpeed - target) * e;

        // Closed form of ∫ speed dt over the step. Exact for any step length, so the swept angle
        // does not depend on how often it is updated.
        double integral = target * dt + (angularSpeed - target) * tau * (1.0 - e);
        double baseRate = 2.0 * Math.PI / (cycle / TICKS_PER_SECOND);
        double swept = baseRate * integral;

        // Only the speed is clamped; the swept angle comes from the unclamped curve.
        double clamped = target > angularSpeed ? Math.min(next, target) : Math.max(next, target);
        return new double[]{clamped, swept};
    }
}
