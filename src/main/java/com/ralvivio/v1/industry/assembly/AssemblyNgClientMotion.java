package com.ralvivio.v1.industry.assembly;

/**
 * Predicts the rotor's motion on the client, so it moves in every frame rather than arriving in
 * packets.
 *
 * <p>It integrates the same exponential as {@link AssemblyNgMotion#integrate}, toward the given
 * target speed, over the real time between frames.
 */
public final class AssemblyNgClientMotion {
    /**
     * The longest a single frame may integrate for, in seconds. A long stall must not replay all of
     * its time in one step.
     */
    public static final double MAX_STEP_SECONDS = 0.5;

    /**
     * One full rotation takes 24 ticks at speed 1.0, i.e. 1.2 seconds.
     */
    private static final int CYCLE_TICKS = 24;

    /** Current rotation phase, in radians. */
    private double phase;

    private double speed;
    /**
     * NaN marks that no frame has been seen yet; the first update only sets the time.
     */
    private double last = Double.NaN;

    /** Advance to frame time {@code timeTicks}, spinning toward {@code targetSpeed}. */
    public void update(double timeTicks, double targetSpeed) {
        if (Double.isNaN(last)) {
            // No previous frame yet: only record the time.
            last = timeTicks;
            return;
        }
        // Ticks become seconds. A step back in time gives 0, and a 40-tick stall counts as 0.5 s.
        double dt = Math.clamp((timeTicks - last) / 20.0, 0.0, MAX_STEP_SECONDS);
        last = timeTicks;

        double[] step = AssemblyNgMotion.integrate(speed, targetSpeed, dt, CYCLE_TICKS);
        speed = step[0];
        // Phase stays within [0, 2π), so long sessions lose no precision.
        phase = AssemblyNgMotion.wrap(phase + step[1]);
    }

    /** The accumulated rotation phase, in radians, for the renderer to place the rotor with. */
    public double phase() {
        return phase;
    }

    /** The current speed. */
    public double speed() {
        return speed;
    }
}
