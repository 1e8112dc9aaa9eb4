package com.ralvivio.v1.maglev.motion;

import com.ralvivio.v1.maglev.RyuseiLimits;

/**
 * Jerk-limited stop from a speed down to rest: ramp the deceleration up toward
 * the cap, hold it, then ease it off to zero. {@link #distance(double, double)}
 * gives the stopping distance under the fixed emergency limits, as used by
 * {@link Interlock}.
 */
public final class EmergencyProfile {
    private double distance;
    private double totalSeconds;
    // At most three phases: deceleration ramping up, held at the cap, ramping off.
    private int segments;
    private final double[] segJerk = new double[3];
    private final double[] segDur = new double[3];
    private double v0, a0;

    public void solve(double v0, double a0, double maxAccel, double jerkBrake) {
        // A non-positive speed leaves zero phases and zero totals.
        distance = totalSeconds = 0.0;
        segments = 0;
        if (v0 <= 0.0) return;
        // Start from the current acceleration, limited to the cap.
        final double a = clamp(a0, maxAccel);
        this.v0 = v0; this.a0 = a;

        // This is the case where already-present deceleration, eased off at the braking jerk,
        // stops the consist no later than it reaches zero speed.
        if (a < 0.0 && v0 <= (a * a) / (2.0 * jerkBrake)) {
            // Already braking hard enough: easing off at a constant jerk reaches
            // zero speed and zero deceleration together.
            segments = 1;
            // The jerk is chosen so speed and deceleration reach zero together. Example: v0 2, a
            // -4 gives jerk 4 and a duration of 1 second.
            segJerk[0] = (a * a) / (2.0 * v0);
            segDur[0] = 2.0 * v0 / -a;
        } else {
            // p is the peak deceleration of a ramp up and back down with no hold. Example: v0 3, a
            // 0, jerk 16 give p ≈ 6.93, which is under the cap of 8.
            final double p = Math.sqrt(v0 * jerkBrake + (a * a) / 2.0);
            final double t1, t3, t2;
            if (p <= maxAccel) {
                // The cap is never reached: ramp up to a peak of p, then
                // ramp back to zero.
                t1 = (a + p) / jerkBrake;
                t2 = 0.0;
                t3 = p / jerkBrake;
            } else {
                // Reach the cap, hold it, then ramp from the cap to zero.
                t1 = (a + maxAccel) / jerkBrake;
                t3 = maxAccel / jerkBrake;
                // The hold time is the speed still left after both ramps, divided by the cap.
                t2 = (v0 + a * t1
                        - jerkBrake * t1 * t1 / 2.0
                        - maxAccel * t3 / 2.0) / maxAccel;
            }
            segments = 3;
            segJerk[0] = -jerkBrake; segDur[0] = t1;
            segJerk[1] = 0.0; segDur[1] = t2;
            segJerk[2] = jerkBrake; segDur[2] = t3;
        }

        double v = v0, ac = a, d = 0.0, t = 0.0;
        for (int i = 0; i < segments; i++) {
            double tau = segDur[i];
            final double j = segJerk[i];
            // Constant-jerk kinematics, integrated exactly over each phase.
            d += v * tau + ac * tau * tau / 2.0 + j * tau * tau * tau / 6.0;
            v += ac * tau + j * tau * tau / 2.0;
            ac += j * tau;
            t += tau;
        }
        distance = d;
        totalSeconds = t;
    }

    /** Samples distance, speed and acceleration {@code seconds} after the start into {@code out}. */
    public void at(double seconds, double[] out) {
        if (segments == 0) {
            out[0] = 0.0;
            out[1] = out[2] = 0.0;
            return;
        }
        if (seconds <= 0.0) {
            out[0] = 0.0; out[1] = v0; out[2] = a0;
            return;
        }
        if (seconds >= totalSeconds) { out[0] = distance; out[1] = out[2] = 0.0; return; }
        double remaining = seconds, d = 0.0, v = v0, ac = a0;
        for (int i = 0; i < segments; i++) {
            // Time within the current phase. The phase where the remaining time runs out is
            // sampled there, and the method returns.
            double tau = remaining < segDur[i] ? remaining : segDur[i];
            final double j = segJerk[i];
            if (remaining <= segDur[i]) {
                d += v * tau + ac * tau * tau / 2.0 + j * tau * tau * tau / 6.0;
                v += ac * tau + j * tau * tau / 2.0;
                out[0] = d;
                // Rounding can push the speed slightly below zero near the end, so it is floored
                // at 0.
                out[1] = v < 0.0 ? 0.0 : v;
                out[2] = ac + j * tau;
                return;
            }
            d += v * tau + ac * tau * tau / 2.0 + j * tau * tau * tau / 6.0;
            v += ac * tau + j * tau * tau / 2.0;
            ac += j * tau;
            remaining -= segDur[i];
        }
        out[0] = distance; out[1] = out[2] = 0.0;
    }

    public double totalSeconds() { return totalSeconds; }
    public double distance() { return distance; }

    private static double clamp(double v, double cap) {
        if (v > cap) return cap;
        if (v < -cap) return -cap;
        return v;
    }

    /** The stopping distance from {@code v0} with deceleration cap 8 and jerk 16. */
    public static double distance(double v0, double a0) {
        // This repeats solve with a cap of 8 and a jerk of 16, without allocating an instance. Any
        // change to one must be mirrored in the other.
        if (v0 <= 0.0) return 0.0;
        final double cap = RyuseiLimits.EMERGENCY_DECEL;
        final double jerkBrake = RyuseiLimits.EMERGENCY_JERK;
        final double a = a0 > cap ? cap : (a0 < -cap ? -cap : a0);
        if (a < 0.0 && v0 <= (a * a) / (2.0 * jerkBrake)) {
            final double tau = 2.0 * v0 / -a;
            final double jb = (a * a) / (2.0 * v0);
            return v0 * tau + a * tau * tau / 2.0 + jb * tau * tau * tau / 6.0;
        }
        final double p = Math.sqrt(v0 * jerkBrake + (a * a) / 2.0);
        final double t1, t3, t2;
        if (p <= cap) {
            t1 = (a + p) / jerkBrake;
            t2 = 0.0;
            t3 = p / jerkBrake;
        } else {
            t1 = (a + cap) / jerkBrake;
            t3 = cap / jerkBrake;
            t2 = (v0 + a * t1 - jerkBrake * t1 * t1 / 2.0 - cap * t3 / 2.0) / cap;
        }
        // Phase 1: deceleration ramps up; phase 2 (if any): held at the cap;
        // phase 3: deceleration ramps off to zero.
        final double d1 = v0 * t1 + a * t1 * t1 / 2.0 - jerkBrake * t1 * t1 * t1 / 6.0;
        final double vmid = v0 + a * t1 - jerkBrake * t1 * t1 / 2.0;
        final double amid = a - jerkBrake * t1;
        final double d2 = vmid * t2 + amid * t2 * t2 / 2.0;
        final double vend = vmid + amid * t2;
        final double d3 = vend * t3 + amid * t3 * t3 / 2.0 + jerkBrake * t3 * t3 * t3 / 6.0;
        return d1 + d2 + d3;
    }
}
