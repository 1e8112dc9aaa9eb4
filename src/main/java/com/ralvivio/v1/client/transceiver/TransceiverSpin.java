package com.ralvivio.v1.client.transceiver;

/**
 * Where the two transceiver rings sit when the frame draws them, and how bright the glow is — one small
 * state machine, so every "faster / slower" question is answered about the same motion.
 *
 * <ul>
 *   <li><b>idle</b> {@link #IDLE_OUTER}° / {@link #IDLE_INNER}° per time unit, the inner turning backward;</li>
 *   <li><b>active</b> {@link #ACTIVE_OUTER}° / {@link #ACTIVE_INNER}° per time unit.</li>
 * </ul>
 *
 * <h2>Continuity</h2>
 * <p>On every idle↔active flip the current angle <em>and angular velocity</em> are captured, and the rings then
 * approach the new rate exponentially, with time constant {@link #SPIN_UP_TICKS} towards the active rate and
 * {@link #SPIN_DOWN_TICKS} towards the idle rate: position and velocity both stay continuous.</p>
 *
 * <p>Pure functions, pure data.</p>
 */
public final class TransceiverSpin {

    public static final double IDLE_OUTER = 2.25;
    public static final double IDLE_INNER = -2.25;
    public static final double ACTIVE_OUTER = 9.0;
    public static final double ACTIVE_INNER = -18.0;

    /** Time constant of the approach to the active rate. */
    public static final double SPIN_UP_TICKS = 6.0;
    /** Time constant of the approach to the idle rate. */
    public static final double SPIN_DOWN_TICKS = 14.0;

    public static final double HUM_GAIN = 0.35;
    /** Glow level at rest — see {@link #glowLevel}. */
    public static final double IDLE_GLOW = 0.8;

    private TransceiverSpin() {}

    /**
     * The per-block state: drive angles (degrees, normalised to [0, 360)) and the anchor of the current
     * transition.
     */
    public static final class State {
        /** Drive angles, degrees; only ever written normalised to [0, 360). */
        public float outerDegrees;
        public float innerDegrees;

        // Transition anchor: integrated angle (never wrapped) and velocity at the last gate flip.
        private boolean started;
        private boolean active;
        private double t0;
        private double outer0;
        private double inner0;
        private double vOuter0;
        private double vInner0;
    }

    /** Damped response: position a0 + vT·t + (v0 − vT)·τ·(1 − e^(−t/τ)); velocity v0 at t = 0. */
    static double angle(double a0, double v0, double vT, double tau, double t) {
        double e = Math.exp(-t / tau);
        return a0 + vT * t + (v0 - vT) * tau * (1.0 - e);
    }

    /** The velocity of {@link #angle} at t (so a flip can capture it): vT + (v0 − vT)·e^(−t/τ). */
    static double speed(double v0, double vT, double tau, double t) {
        return vT + (v0 - vT) * Math.exp(-t / tau);
    }

    /**
     * Advance the state to {@code now}; {@code moving} selects the active rates. Every rate change re-anchors
     * the curve, so the angle is continuous by construction, not by easing.
     */
    public static void step(State state, boolean moving, double now) {
        if (!state.started) {
            state.started = true;
            state.active = moving;
            state.t0 = now;
            state.outer0 = 0.0;
            state.inner0 = 0.0;
            // The first step starts already at the target rate, so there is no spin-up from zero
            // on first sight.
            state.vOuter0 = moving ? ACTIVE_OUTER : IDLE_OUTER;
            state.vInner0 = moving ? ACTIVE_INNER : IDLE_INNER;
        } else if (moving != state.active) {
            // The clamp keeps t from going negative if `now` moves backwards, so the curve is
            // never evaluated before its anchor.
            double t = Math.max(0.0, now - state.t0);
            // tau and the target still belong to the curve being left, because state.active is
            // only flipped below.
            double tau = state.active ? SPIN_UP_TICKS : SPIN_DOWN_TICKS;
            // Capture the velocity and angle reached on the curve being left, then re-anchor on them.
            double vOuterNow = speed(state.vOuter0, state.active ? ACTIVE_OUTER : IDLE_OUTER, tau, t);
            double vInnerNow = speed(state.vInner0, state.active ? ACTIVE_INNER : IDLE_INNER, tau, t);
            // The anchors stay unwrapped; only the output is wrapped, so re-anchoring never sees a
            // jump at 360.
            state.outer0 = angle(state.outer0, state.vOuter0, state.active ? ACTIVE_OUTER : IDLE_OUTER, tau, t);
            state.inner0 = angle(state.inner0, state.vInner0, state.active ? ACTIVE_INNER : IDLE_INNER, tau, t);
            state.vOuter0 = vOuterNow;
            state.vInner0 = vInnerNow;
            state.active = moving;
            state.t0 = now;
        }
        double t = Math.max(0.0, now - state.t0);
        double tau = state.active ? SPIN_UP_TICKS : SPIN_DOWN_TICKS;
        double vOuterT = state.active ? ACTIVE_OUTER : IDLE_OUTER;
        double vInnerT = state.active ? ACTIVE_INNER : IDLE_INNER;
        // Example: the outer ring idle for 100 time units with no flip gives 225 degrees.
        state.outerDegrees = (float) wrap(angle(state.outer0, state.vOuter0, vOuterT, tau, t));
        state.innerDegrees = (float) wrap(angle(state.inner0, state.vInner0, vInnerT, tau, t));
    }

    /**
     * The outer ring's speed mapped to [0, 1]: 0 at the idle rate, 1 at the active rate, and continuous
     * through a gate flip.
     */
    public static double activity(State state, double now) {
        double t = Math.max(0.0, now - state.t0);
        double tau = state.active ? SPIN_UP_TICKS : SPIN_DOWN_TICKS;
        // The active rate is the faster one (9 vs 2.25 deg outer), so activity maps linearly off the speed.
        double v = speed(state.vOuter0, state.active ? ACTIVE_OUTER : IDLE_OUTER, tau, t);
        // At idle speed 2.25 this gives 0, at 9 it gives 1. During spin-down from active, activity
        // decays smoothly at time constant 14.
        double f = (v - IDLE_OUTER) / (ACTIVE_OUTER - IDLE_OUTER);
        return Math.clamp(f, 0.0, 1.0);
    }

    /**
     * The glow level: {@link #IDLE_GLOW} + (1 − IDLE_GLOW)·activity, remapped into 0.5 + 0.5·level.
     */
    public static float glowLevel(State state, double now) {
        double k = IDLE_GLOW + (1.0 - IDLE_GLOW) * activity(state, now);
        // Glow runs from 0.5 + 0.5*0.8 = 0.9 at idle to 1.0 at full activity.
        return (float) (0.5 + 0.5 * k);
    }

    /**
     * The hum gain, linear in activity up to {@link #HUM_GAIN}.
     */
    public static double humGain(double activity) {
        return HUM_GAIN * Math.clamp(activity, 0.0, 1.0);
    }

    /**
     * The hum pitch: {@code base}, raised by up to 0.06 at full activity.
     */
    public static double humPitch(double base, double activity) {
        return base + 0.06 * Math.clamp(activity, 0.0, 1.0);
    }

    /** Normalise to [0, 360), so the stored angle never loses precision to a growing t. */
    static double wrap(double degrees) {
        double w = degrees % 360.0;
        // The % operator keeps the sign of its operand, so the inner ring's negative angles need
        // 360 added. For example, -90 becomes 270.
        return w < 0.0 ? w + 360.0 : w;
    }
}
