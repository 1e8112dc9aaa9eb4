package com.ralvivio.v1.industry.heavy.tier3;

/**
 * Per-forge temporal state for the Carbide Forge motion: continuous
 * spin/heat/lamp levels.
 *
 * <p>The continuous quantities (blade angle, forge heat, lamp light) are kept
 * in a closed form: whenever the anchored target (running, or the waiting
 * flag) changes, the current value and angular speed are folded into the new
 * anchor before any time passes. All of them are then exponentials in
 * absolute time, so reading {@link #angleNow} / {@link #heatNow} /
 * {@link #lampRunNow} / {@link #lampWaitNow} at any time is exact and
 * continuous.</p>
 */
public final class CarbideForgeMotionState {

    // closed-form continuous state, anchored at the last transition
    private double spinAngle;
    private double spinSpeed;
    /**
     * All anchors and targets start at 0, so a fresh state is cold and still until the first
     * running update.
     */
    private double spinAnchor;
    private double spinTarget;
    private double heat;
    private double heatAnchor;
    private double heatTarget;

    // clock (seconds) used by the read accessors
    private double now;

    // lamps: first-order relaxation toward target (0 or 1)
    private double lampRun;
    private double lampRunAnchor;
    private double lampRunTarget;
    private double lampWait;
    private double lampWaitAnchor;
    private double lampWaitTarget;

    /** Advances the spin / heat / lamp state to {@code seconds}, folding anchors
     *  on any target change so the curves stay continuous. */
    public void update(double seconds, boolean running, boolean waiting) {
        // This stores the clock that the read accessors use, so reads after an update evaluate at
        // that update's time.
        this.now = seconds;
        double now = seconds;

        // lamps: fold the current level into the new anchor on a target flip
        double runGoal = running ? 1.0 : 0.0;
        // On a flip, the level at now is folded in before the target changes; the curve stays
        // continuous, and repeated calls with the same goal leave the anchor alone.
        if (runGoal != lampRunTarget) {
            lampRun = CarbideForgeMotion.lampLevel(lampRun, lampRunTarget, lampRunAnchor, now);
            lampRunAnchor = now;
            lampRunTarget = runGoal;
        }
        double waitGoal = waiting ? 1.0 : 0.0;
        if (waitGoal != lampWaitTarget) {
            lampWait = CarbideForgeMotion.lampLevel(lampWait, lampWaitTarget, lampWaitAnchor, now);
            lampWaitAnchor = now;
            lampWaitTarget = waitGoal;
        }

        // spin / heat: fold the closed form into the new anchor on a target flip
        double spinGoal = running ? 1.0 : 0.0;
        if (spinGoal != spinTarget) {
            // Angle and speed are both computed from the old anchor before either is overwritten,
            // since spinAngle needs the old spinSpeed.
            double a = CarbideForgeMotion.spinAngle(spinAngle, spinSpeed, spinTarget, spinAnchor, now);
            double v = CarbideForgeMotion.spinSpeed(spinSpeed, spinTarget, spinAnchor, now);
            spinAngle = a;
            spinSpeed = v;
            spinAnchor = now;
            spinTarget = spinGoal;
        }
        // Heat, spin and the run lamp all share the same running goal, but each has its own time
        // constant.
        double heatGoal = running ? 1.0 : 0.0;
        if (heatGoal != heatTarget) {
            double h = CarbideForgeMotion.heatFraction(heat, heatTarget, heatAnchor, now);
            heat = h;
            heatAnchor = now;
            heatTarget = heatGoal;
        }
    }

    /** Blade angle (rad) at the current time. */
    public double angleNow() {
        return CarbideForgeMotion.spinAngle(spinAngle, spinSpeed, spinTarget, spinAnchor, now);
    }

    /** Forge heat fraction 0..1 at the current time. */
    public double heatNow() {
        return heatAt(now);
    }

    /** Forge heat fraction 0..1 at an arbitrary absolute time within the current
     *  exponential segment (closed form). */
    public double heatAt(double t) {
        // Times before heatAnchor return the anchored heat, because of the clamp in heatFraction.
        return CarbideForgeMotion.heatFraction(heat, heatTarget, heatAnchor, t);
    }

    /** Ram press 0..1 at the current time (zero when fully idle). */
    public double ramNow() {
        // no ram press while the forge is fully cold
        return CarbideForgeMotion.ramPress(now) * heatNow();
    }

    /** Work lamp light 0..1 at the current time. */
    public double lampRunNow() {
        return CarbideForgeMotion.lampLevel(lampRun, lampRunTarget, lampRunAnchor, now);
    }

    /** Wait lamp light 0..1 at the current time. */
    public double lampWaitNow() {
        return CarbideForgeMotion.lampLevel(lampWait, lampWaitTarget, lampWaitAnchor, now);
    }

}
