package com.ralvivio.v1.maglev.motion;

import com.ralvivio.v1.maglev.RyuseiLimits;

/**
 * The spacing rule: a consist may proceed only while the free distance ahead
 * covers its emergency stopping need.
 */
public final class Interlock {
    /** Run permission. */
    public static final int PROCEED = 0;
    /** Not enough free distance: emergency brake. */
    public static final int EBRAKE = 1;

    private Interlock() {}

    /** The gap one consist needs: the emergency stopping distance plus an
     *  8-block standoff. */
    public static double need(double v, double a) {
        // Example: an emergency distance of 40 means the consist needs a gap of 48.
        return EmergencyProfile.distance(v, a) + RyuseiLimits.INTERLOCK_MARGIN;
    }

    /** {@link #EBRAKE} when the free distance is shorter than {@link #need}, else {@link #PROCEED}. */
    public static int verdict(double occupantGap, double v, double a) {
        double need = need(v, a);
        // A gap exactly equal to the need is enough to proceed.
        if (occupantGap < need) return EBRAKE;
        return PROCEED;
    }

    /** The span ahead to keep watched: at a speed of up to 6 above the current
     *  one (capped at the line speed), the stopping distance from an initial
     *  acceleration of 3, one second of travel, and a 48-block margin. */
    public static double windowAhead(double v, double a, double lineSpeed) {
        // Sizing the window for up to 6 more than the current speed keeps the watched span ahead
        // of any acceleration. It is never sized for more than the line speed.
        final double paid = Math.min(v + RyuseiLimits.WINDOW_SPEED_LEAD, lineSpeed);
        // The starting acceleration of 3 makes the estimate cover a consist that is still
        // accelerating when it brakes.
        return EmergencyProfile.distance(paid, RyuseiLimits.ACCEL)
                + paid * RyuseiLimits.WINDOW_REACT_SECONDS + RyuseiLimits.WINDOW_MARGIN;
    }

    /** A run may resume after 40 consecutive clear ticks. */
    public static boolean mayResume(int clearTicks) { return clearTicks >= RyuseiLimits.HOLD_CLEAR_TICKS; }
}
