package com.ralvivio.v1.client.ui.orrery;

/**
 * A single velocity–position spring that eases a displayed value toward a target.
 *
 * <p>This is the Orrery's motion language in one dependency-free class. The interface never
 * interpolates linearly (an abrupt start-stop) and never snaps; every change is the shape a
 * damped spring takes – fast at first, then settling.</p>
 *
 * <p>The state is advanced analytically with the exact solution of the damped-oscillator
 * equation for the requested time step, rather than by nudging a fraction per frame, so the
 * motion does not depend on the frame rate. A single step is capped at {@link #MAX_DT}.</p>
 *
 * <p>Tuning: {@code omega} is the natural frequency in rad/s (settling speed); {@code zeta} is
 * the damping ratio (1 = critically damped, no overshoot; below 1 = a livelier, slightly
 * bouncy settle).</p>
 */
public final class Spring {

    /** Cap on one integration step; large hitches settle rather than explode. */
    public static final double MAX_DT = 0.05;

    public static final double DEFAULT_OMEGA = 18.0;
    public static final double DEFAULT_ZETA = 1.0;

    private double position;
    private double velocity;
    private double target;
    private double omega;
    private double zeta;

    public Spring(final double initial) {
        this(initial, DEFAULT_OMEGA, DEFAULT_ZETA);
    }

    public Spring(final double initial, final double omega, final double zeta) {
        // The negated comparisons also reject NaN, which a plain "<= 0" test would let through.
        if (!(omega > 0) || !(zeta > 0)) throw new IllegalArgumentException("omega and zeta must be positive");
        this.position = initial;
        this.target = initial;
        this.omega = omega;
        this.zeta = zeta;
    }

    public double position() { return position; }
    public double velocity() { return velocity; }
    public double target() { return target; }

    public void setTarget(final double target) {
        this.target = target;
    }

    /** Teleport (e.g. when a screen first appears) with no residual motion. */
    public void jumpTo(final double value) {
        this.position = value;
        this.target = value;
        this.velocity = 0;
    }

    public void setOmega(final double omega) {
        if (!(omega > 0)) throw new IllegalArgumentException("omega must be positive");
        this.omega = omega;
    }

    public void setZeta(final double zeta) {
        if (!(zeta > 0)) throw new IllegalArgumentException("zeta must be positive");
        this.zeta = zeta;
    }

    /** True once position and velocity are both within {@code eps} of the target. */
    public boolean isSettled(final double eps) {
        return Math.abs(position - target) < eps && Math.abs(velocity) < eps;
    }

    /**
     * Advance by {@code dt} seconds with the closed-form spring solution.
     * @return the new (post-step) position.
     */
    public double step(final double dt) {
        // A zero, negative or NaN step leaves the spring untouched.
        if (!(dt > 0)) return position;
        // Steps longer than 0.05 seconds are cut, so the spring covers less ground on a hitch
        // rather than catching up in full.
        final double h = Math.min(dt, MAX_DT);

        // Spring toward the origin, in coordinates centred on the target: x = position - target.
        final double e0 = position - target;
        final double v0 = velocity;
        final double w = omega;
        final double z = zeta;

        final double ex;
        final double vx;

        // The narrow band around 1 counts as critically damped, because the underdamped and
        // overdamped formulas divide by terms that vanish at exactly 1.
        if (z < 0.999999999) {
            // Underdamped: decaying oscillation.
            final double wd = w * Math.sqrt(1.0 - z * z);
            final double decay = Math.exp(-z * w * h);
            final double c = Math.cos(wd * h);
            final double s = Math.sin(wd * h);
            ex = decay * (e0 * c + ((v0 + z * w * e0) / wd) * s);
            vx = decay * (v0 * c - ((z * w * v0 + w * w * e0) / wd) * s);
        } else if (z > 1.000000001) {
            // Overdamped: two real exponentials, no overshoot.
            final double root = w * Math.sqrt(z * z - 1.0);
            final double r1 = -z * w + root;
            final double r2 = -z * w - root;
            // The constants are chosen so the solution starts at e0 with velocity v0.
            final double c1 = (v0 - r2 * e0) / (r1 - r2);
            final double c2 = e0 - c1;
            final double e1 = Math.exp(r1 * h);
            final double e2 = Math.exp(r2 * h);
            ex = c1 * e1 + c2 * e2;
            vx = c1 * r1 * e1 + c2 * r2 * e2;
        } else {
            // Critically damped: fastest settle with no overshoot.
            final double decay = Math.exp(-w * h);
            ex = decay * (e0 + (v0 + w * e0) * h);
            vx = decay * (v0 - w * (v0 + w * e0) * h);
        }

        // The solution is computed relative to the target and shifted back, so changing the target
        // between steps leaves motion continuous.
        this.position = target + ex;
        this.velocity = vx;
        return position;
    }
}
