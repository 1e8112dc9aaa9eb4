package com.ralvivio.v1.industry.wind;

/** Pure yaw/pitch/spin dynamics for one rotor. */
public final class WindRotor {
    public static final double YAW_RATE = 0.15;
    /** Yaw only turns while off by more than this... */
    public static final double YAW_START = 6.0;
    /** ...and stops once inside this; the gap stops it dithering on the boundary. */
    public static final double YAW_STOP = 1.0;
    public static final double PITCH_RATE = 0.6;
    /** Spin in RPM at rated wind with the blades fully open. */
    public static final double RPM_RATED = 16.0;
    /** First-order ease of spin toward its target per tick. */
    public static final double RPM_EASE = 0.01;
    /** Blade rotation in degrees per RPM per tick. */
    public static final double DEGREES_PER_RPM_TICK = 0.3;

    public double yaw;
    public double pitch;
    /** Spin in RPM. */
    public double rpm;
    public double phase;
    public boolean yawing;
    /** This frame's yaw delta (signed); zero on a snapped frame. */
    public double yawStep;
    /** This frame's pitch delta (signed); zero on a snapped frame. */
    public double pitchStep;
    /** This frame's blade rotation in degrees. */
    public double phaseStep;

    /** Advance one tick toward the targets, each rate-limited. */
    public void advance(double yawTarget, boolean mayYaw, double pitchTarget, double rpmTarget) {
        // Signed shortest-way error in [-180,180), so a target of 350 from a yaw of 10 reads as
        // -20 and turns the short way round.
        double error = wrapSigned(yawTarget - yaw);
        // Start and stop checks run in this order with a gap between thresholds: a small error
        // under 6 degrees never starts a turn, and a running turn carries on until within 1
        // degree.
        if (!yawing && Math.abs(error) > YAW_START) yawing = true;
        if (yawing && Math.abs(error) <= YAW_STOP) yawing = false;

        double yawBefore = yaw;
        // The latch still updates when yawing is not allowed, so the bow resumes at once when yaw
        // is permitted again; the step is capped at 0.15 degrees per tick either way.
        if (mayYaw && yawing) yaw = wrap(yaw + Math.clamp(error, -YAW_RATE, YAW_RATE));

        double pitchBefore = pitch;
        pitch += Math.clamp(pitchTarget - pitch, -PITCH_RATE, PITCH_RATE);

        // First-order ease: each tick closes 1% of the gap, so from 0 toward 16 RPM the first tick
        // gives 0.16.
        rpm += (rpmTarget - rpm) * RPM_EASE;
        // Decay into a hard stop, no asymptotic crawl. Gated on a zero target so coming-in-phase
        // (which eases toward a target of min(1, wind/cutIn)) isn't fooled when that target is itself tiny.
        if (rpmTarget == 0.0 && rpm < 0.02) rpm = 0.0;
        phase = wrap(phase + rpm * DEGREES_PER_RPM_TICK);

        // Wrapped so a step across north reads as the small signed move, not as nearly a full
        // turn.
        yawStep = wrapSigned(yaw - yawBefore);
        pitchStep = pitch - pitchBefore;
        // Recomputed from rpm rather than from the change in phase, so a wrap to 0 does not show
        // up as a large negative step.
        phaseStep = rpm * DEGREES_PER_RPM_TICK;
    }

    /** Snap straight to a synced state. */
    public void set(double yaw, double pitch, double rpm, double phase, boolean yawing) {
        // Every synced value is brought back into its valid range, so a bad wire value cannot
        // leave the rotor outside [0,360) or pitch outside [0,90].
        this.yaw = wrap(yaw);
        this.pitch = Math.clamp(pitch, 0.0, 90.0);
        this.rpm = Math.max(0.0, rpm);
        this.phase = wrap(phase);
        this.yawing = yawing;
        yawStep = 0;
        pitchStep = 0;
        // Blade rotation still reports a step on a snap so the spin keeps moving for that frame;
        // yaw and pitch report none.
        phaseStep = this.rpm * DEGREES_PER_RPM_TICK;
    }

    /**
     * Copies every field, including the per-frame steps.
     */
    public void copyFrom(WindRotor other) {
        yaw = other.yaw;
        pitch = other.pitch;
        rpm = other.rpm;
        phase = other.phase;
        yawing = other.yawing;
        yawStep = other.yawStep;
        pitchStep = other.pitchStep;
        phaseStep = other.phaseStep;
    }

    /** Wrap a bearing into [0,360); 360 itself maps to 0 so the result never renders as 360. */
    public static double wrap(double degrees) {
        // Floor-based, so negatives wrap too: -30 gives 330.
        double r = degrees - 360.0 * Math.floor(degrees / 360.0);
        // Rounding on tiny negatives can yield exactly 360.0; that result is folded to 0.
        return r >= 360.0 ? 0.0 : r;
    }

    /** Wrap a difference into [-180,180). */
    public static double wrapSigned(double degrees) {
        // Shifting by 180 before wrapping maps 180 itself to -180, so the range excludes +180.
        return wrap(degrees + 180.0) - 180.0;
    }
}
