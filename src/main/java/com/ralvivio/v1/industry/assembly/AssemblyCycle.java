package com.ralvivio.v1.industry.assembly;

/**
 * The timing of one assembly cycle, in ticks.
 */
public final class AssemblyCycle {

    private AssemblyCycle() {
    }

    /** Ticks in one cycle. */
    public static final int CYCLE = 58;

    /**
     * Ticks for the clamp to grip a part.
     */
    public static final int GRIP = 8;
    /** Ticks for one station to shift down the belt. */
    public static final int PLACE = 24;
    /** The tick after which the press strikes. */
    public static final int WELD_END = 54;
    /** The tick the press head lands. */
    public static final int IMPACT = 55;
    /** Ticks the press head takes to rise at the start of a cycle. */
    public static final int PRESS_RISE = 6;
    /** The fraction of the stroke the head springs back by after landing. */
    public static final double REBOUND = 0.06;

    /** The tick after this one, wrapping at the end of the cycle. */
    public static int next(int tick) {
        // Ticks run 0 to CYCLE - 1; for example next(57) is 0.
        return (tick + 1) % CYCLE;
    }

    static double smooth(double s) {
        double c = Math.clamp(s, 0.0, 1.0);
        return c * c * (3 - 2 * c);
    }

    /**
     * How far the belt has moved this cycle, from zero to one station, eased.
     */
    public static double index(double tick) {
        // Dividing by 24 matches PLACE, so the belt finishes its shift at tick 24 and stays there.
        return smooth(tick / 24.0);
    }

    /**
     * Where the press head is, as a fraction of its stroke: it rises at the start of the
     * cycle if it had pressed, waits up, then strikes, lands and rebounds slightly.
     */
    public static double press(double tick, boolean presses, boolean pressed) {
        if (tick < PRESS_RISE) {
            if (!pressed) {
                return 1;
            }
            double s = tick / (double) PRESS_RISE;
            // Ease-out from 0 at the start of the cycle to fully up at PRESS_RISE.
            return 1 - (1 - s) * (1 - s);
        }
        // A press that does not strike this cycle stays up for the rest of it.
        if (!presses || tick <= WELD_END) {
            return 1;
        }
        if (tick <= IMPACT) {
            double s = tick - WELD_END;
            // Over the single tick between WELD_END and IMPACT the head falls from 1 to 0 along a
            // quadratic.
            return 1 - s * s;
        }
        // The rebound starts and ends at zero, at IMPACT and at CYCLE, peaking below REBOUND
        // because of the decay.
        double s = (tick - IMPACT) / (CYCLE - IMPACT);
        return REBOUND * Math.sin(Math.PI * s) * Math.exp(-2 * s);
    }

    /** Whether the weld is on this tick. */
    public static boolean welding(double tick) {
        // The weld runs for 20 ticks, ending well before WELD_END so the press waits after it.
        return tick >= 29.0 && tick < 49.0;
    }
}
