package com.ralvivio.v1.industry.thermal;

/**
 * A damped spring driven toward a target, integrated with semi-implicit Euler on a fixed substep.
 *
 * <p>{@link #modal} builds a spring from stiffness, damping and mass; {@link #hydroElastic} builds a
 * unit-mass spring whose damping comes from a viscosity. NaN or non-positive time steps do nothing.
 */
public final class OukaSpringPhysics {
    /** Fixed integration substep: a quarter of a 60 Hz frame. */
    public static final double SUBSTEP = 1.0 / 60.0 / 4.0;

    /** Stiffness of the entry spring. */
    public static final double ENTRY_STIFFNESS = 450;
    /** Damping of the entry spring; slightly underdamped with {@link #ENTRY_MASS}. */
    public static final double ENTRY_DAMPING = 30;
    /** Mass of the entry spring. */
    public static final double ENTRY_MASS = 0.7;
    /** Stiffness of the follow spring. */
    public static final double FOLLOW_STIFFNESS = 420;
    /** Damping of the follow spring. */
    public static final double FOLLOW_DAMPING = 28;
    /** Duration of the entry motion in seconds. */
    public static final double ENTRY_SECONDS = 0.18;

    private final double stiffness;
    private final double damping;
    private final double mass;
    /** Whether the spring was built as hydro-elastic. */
    private final boolean hydro;

    private double position;
    private double velocity;
    private double target;

    private OukaSpringPhysics(double stiffness, double damping, double mass, boolean hydro, double start) {
        this.stiffness = stiffness;
        this.damping = damping;
        this.mass = mass;
        this.hydro = hydro;
        this.position = start;
        this.target = start;
    }

    /** A spring with the given stiffness, damping and mass: k and m must be positive, b must not be negative. */
    public static OukaSpringPhysics modal(double stiffness, double damping, double mass) {
        // Written negated so NaN in any argument is also rejected.
        if (!(stiffness > 0 && damping >= 0 && mass > 0)) {
            throw new IllegalArgumentException("spring needs stiffness > 0, damping >= 0, mass > 0");
        }
        return new OukaSpringPhysics(stiffness, damping, mass, false, 0);
    }

    /**
     * A unit-mass spring whose damping is the viscosity, raised to at least {@code 4 * sqrt(stiffness)}.
     * Both arguments must be positive.
     */
    public static OukaSpringPhysics hydroElastic(double stiffness, double viscosity) {
        // Negated so NaN is also rejected; viscosity must be strictly positive, unlike modal
        // damping.
        if (!(stiffness > 0 && viscosity > 0)) {
            throw new IllegalArgumentException("hydro-elastic needs stiffness > 0, viscosity > 0");
        }
        // With unit mass this floor is a damping ratio of 2, so the spring never overshoots.
        double stiff = Math.max(viscosity, 4.0 * Math.sqrt(stiffness));
        return new OukaSpringPhysics(stiffness, stiff, 1.0, true, 0);
    }

    /**
     * Clears velocity too, so the spring rests at the value instead of coasting past it.
     */
    public OukaSpringPhysics reset(double value) {
        this.position = value;
        this.velocity = 0;
        this.target = value;
        return this;
    }

    public void setTarget(double target) {
        this.target = target;
    }

    public double target() {
        return target;
    }

    public double position() {
        return position;
    }

    public double velocity() {
        return velocity;
    }

    /** ζ = b / (2·sqrt(k·m)). < 1 bounces, = 1 arrives fastest without overshoot, > 1 coasts. */
    public double dampingRatio() {
        // For the entry spring, 30 / (2·sqrt(450 × 0.7)) ≈ 0.85.
        return damping / (2 * Math.sqrt(stiffness * mass));
    }

    /** Advance {@code seconds} (clamped to [0, 1]) on the fixed grid, driving toward the current target. */
    public double step(double seconds) {
        // Caps one call at a second of simulation, at most 240 substeps; the last substep may be
        // shorter.
        double remaining = (Double.isNaN(seconds) || seconds <= 0) ? 0 : Math.min(seconds, 1.0);
        while (remaining > 0) {
            double h = Math.min(SUBSTEP, remaining);
            remaining -= h;
            double force = stiffness * (target - position);
            double accel = (force - damping * velocity) / mass;
            velocity += accel * h;   // position from the NEW velocity: that is the semi-implicit part
            position += velocity * h;
        }
        return position;
    }

    /** Whether both the distance to the target and the speed are within {@code tolerance}. */
    public boolean settled(double tolerance) {
        // Distance and speed are held to the same tolerance, even though their units differ.
        return Math.abs(target - position) <= tolerance && Math.abs(velocity) <= tolerance;
    }
}
