package com.ralvivio.v1.maglev.motion;

/**
 * A consist's sampled motion for one tick, filled in by the caller-owned
 * buffer passed to {@link MotionPlan#at}.
 */
public final class MotionState {
    /** Position of the consist's head along the line. */
    public double s;
    /**
     * Speed along the line, signed the same way as s.
     */
    public double v;
    public double a;
    public boolean finished;
}
