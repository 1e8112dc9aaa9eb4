package com.ralvivio.v1.industry.assembly.cell;

/**
 * The turning table's speed and position, as one pure state machine.
 *
 * <p>The speed eases toward a target speed with one time constant when speeding up and a longer one when
 * slowing down, so the table spins up quickly and coasts to a stop.
 */
public final class PrecisionAssemblyCellMotion {
    /** The longest step taken at once; longer gaps are clamped to it. */
    public static final double MAX_STEP_SECONDS = 0.5;
    public static final double TICKS_PER_SECOND = 20.0;

    /** Spinning up is quick; coasting to a stop is not. */
    public static final double SPEED_UP_TAU = 0.6;
    public static final double STOP_TAU = 0.9;

    private double indexes;
    private double speed;
    private double last = Double.NaN;

    /** {@code timeTicks} from the game clock, {@code targetSpeed} 0&nbsp;&hellip;&nbsp;1. */
    public void update(double timeTicks, double targetSpeed) {
        // The first call only records the clock; without a previous time there is no step to take.
        if (Double.isNaN(last)) {
            last = timeTicks;
            return;
        }
        // A clock that ran backward gives 0 and is skipped below; a long pause counts as at most
        // half a second.
        double dt = Math.clamp((timeTicks - last) / TICKS_PER_SECOND, 0.0, MAX_STEP_SECONDS);
        last = timeTicks;
        if (dt <= 0.0) {
            return;
        }
        double tau = targetSpeed > speed ? SPEED_UP_TAU : STOP_TAU;
        // Exact exponential easing: after one tau the gap to the target has shrunk to about 37%.
        speed = targetSpeed + (speed - targetSpeed) * Math.exp(-dt / tau);
        if (speed < 1.0E-4) {
            // Snaps the tail of the decay to a stop so the table truly rests.
            speed = 0.0;
        }
        // At full speed the table turns one station every three ticks.
        indexes += speed * dt * TICKS_PER_SECOND / 3.0;
        // At speed 1 and one second, 20 / 3 is about 6.67 stations, which wraps to about 2.67.
        indexes %= 4.0; // four stations
    }

    /** The table's position in stations, from 0 up to 4. */
    public double indexes() {
        return indexes;
    }

    /** Current speed, 0 &hellip; 1. */
    public double speed() {
        return speed;
    }
}
