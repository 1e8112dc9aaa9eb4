package com.ralvivio.v1.industry.wind;

import com.ralvivio.v1.oke.rig.RigMath;

/**
 * The Hayate rotor as a free-wind physical device. The generator request is
 * met by blade pitch, and the status explains every resting state.
 */
public final class HayateTurbine {
    private static final double CUT_IN_CUBED = HayateTuning.CUT_IN * HayateTuning.CUT_IN * HayateTuning.CUT_IN;
    private static final double RATED_CUBED =
            HayateTuning.RATED_WIND * HayateTuning.RATED_WIND * HayateTuning.RATED_WIND;
    // A fully feathered blade has cos²θ = 0, θ ≈ 90°.
    private static final double FEATHERED = pitchFor(0.0);

    private HayateTurbine() {
    }

    /**
     * Power available above cut-in, normalized to RATED at rated wind.
     */
    public static double free(double wind) {
        if (wind < HayateTuning.CUT_IN) return 0.0;
        // Power is cubic in wind, zero at CUT_IN and RATED at RATED_WIND. 6.5 m/s gives 200,000 ×
        // 266.625 / 1323 ≈ 40,306. It is not capped above rated wind: 30 m/s gives about 4.08
        // million.
        return HayateTuning.RATED * (wind * wind * wind - CUT_IN_CUBED) / (RATED_CUBED - CUT_IN_CUBED);
    }

    /** Cube-weighted cosine loss for rotor axis misalignment. */
    public static double yawFactor(double errorDegrees) {
        // Errors past 90° clamp to zero. At 60° the factor is 0.5³ = 0.125.
        double c = Math.max(0.0, RigMath.cosDeg(errorDegrees));
        return c * c * c;
    }

    /**
     * Available power after yaw loss and the blade projection loss (cos² of
     * the pitch).
     */
    public static double capacity(double wind, double yawErrorDegrees, double pitchDegrees) {
        double c = RigMath.cosDeg(pitchDegrees);
        return free(wind) * yawFactor(yawErrorDegrees) * c * c;
    }

    /** Inverse [capacity] at zero yaw error. */
    public static double pitchFor(double fraction) {
        double phi = Math.clamp(fraction, 0.0, 1.0);
        double lo = 0.0;
        double hi = 90.0;
        // cos² falls steadily over 0..90°, so bisection works, and 24 halvings narrow 90° to about
        // 5e-6°. A fraction of 0.5 gives 45°, 1 gives 0°, and 0 gives about 90°.
        for (int i = 0; i < 24; i++) {
            double mid = 0.5 * (lo + hi);
            double c = RigMath.cosDeg(mid);
            if (c * c > phi) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return 0.5 * (lo + hi);
    }

    /**
     * The power this turbine is asked for: demand plus the local buffer's
     * capped room, less what other producers supply. When output was wasted,
     * the grant drops by the wasted amount.
     */
    public static long grant(
            long produced,
            long output,
            long demanded,
            long capacityOfStorage,
            long stored,
            long wasted
    ) {
        // others is what the rest of the grid supplied. With produced 150,000, output 50,000,
        // demanded 120,000 and room 10,000, the want is 120,000 + 10,000 - 100,000 = 30,000.
        long others = Math.max(0, produced - output);
        long room = Math.max(0, Math.min(capacityOfStorage - stored, HayateTuning.RATED));
        long want = demanded + room - others;
        if (wasted > 0) {
            // After waste the grant cannot exceed what was taken: output 50,000 with 20,000 wasted
            // caps it at 30,000.
            want = Math.min(want, output - wasted);
        }
        return Math.clamp(want, 0, HayateTuning.RATED);
    }

    /**
     * Storm hold after this tick: at/above cut-out it is refreshed; below it
     * counts down once.
     */
    public static int holdAfter(int hold, double wind) {
        return wind >= HayateTuning.CUT_OUT ? HayateTuning.STORM_HOLD_TICKS : Math.max(0, hold - 1);
    }

    /** Whether the turbine is in the storm state after this tick. */
    public static boolean stormedAfter(boolean stormed, int hold, double wind) {
        // A storm starts only at CUT_OUT. Once in, it ends only when the hold is 0 and the wind is
        // below RESTART_BELOW, so 26 m/s keeps it after the hold runs out.
        return wind >= HayateTuning.CUT_OUT
                || stormed && (hold > 0 || wind >= HayateTuning.RESTART_BELOW);
    }

    /**
     * Calm state after this tick. A stored calm stays calm through the
     * [CUT_IN, CUT_IN_RESTART) band.
     */
    public static boolean calmAfter(boolean calm, double wind) {
        return wind < HayateTuning.CUT_IN || calm && wind < HayateTuning.CUT_IN_RESTART;
    }

    /**
     * Status precedence: no weather beats every other state, then blocked,
     * storm, calm and no grid.
     */
    public static WindStatus pick(boolean weather, boolean blocked, boolean stormed, boolean calm, boolean grid, long request) {
        // The order of checks is the precedence; moving one changes which status masks which.
        if (!weather) return WindStatus.NO_WEATHER;
        if (blocked) return WindStatus.BLOCKED;
        if (stormed) return WindStatus.STORM;
        if (calm) return WindStatus.CALM;
        if (!grid) return WindStatus.NO_GRID;
        return request > 0 ? WindStatus.RUNNING : WindStatus.NO_DEMAND;
    }

    /** Pitch setpoint required for a resting state or a generator request. */
    public static double pitchTarget(WindStatus status, double wind, double yawError, long request) {
        if (status.stopped()) return FEATHERED;
        if (status == WindStatus.CALM) return 0.0;
        if (request <= 0) return FEATHERED;
        double avail = free(wind) * yawFactor(yawError);
        // Pitch goes to 0° when the request takes everything available. Otherwise cos² of the
        // pitch is the requested share.
        if (avail <= 0 || request >= avail) return 0.0;
        return pitchFor((double) request / avail);
    }

    /** Bounded target before inertial settling. */
    public static double rpmTarget(WindStatus status, double wind, double pitch) {
        if (status.stopped()) return 0.0;
        if (status == WindStatus.CALM) return Math.min(0.8, wind / 4.0);
        double q = pitch / 90.0;
        double q2 = q * q;
        // Full feathering leaves 3% of the base. Wind 5.5 at pitch 45 gives 10 × 0.5 × (1 - 0.97 ×
        // 0.0625) ≈ 4.70 RPM.
        return HayateTuning.RPM_RATED * Math.clamp(wind / HayateTuning.RATED_WIND, 0.25, 1.0)
                * (1.0 - 0.97 * q2 * q2);
    }

    /** Actual output: zero unless running, and never more than the request or the capacity. */
    public static long outputTarget(WindStatus status, long request, double capacity) {
        if (status != WindStatus.RUNNING) return 0;
        // The 0.01 absorbs rounding, so a capacity of 29,999.999 yields 30,000 rather than 29,999.
        return Math.min(request, (long) Math.floor(capacity + 0.01));
    }

    /** Yaw tracks only with enough wind, and not while blocked or without weather. */
    public static boolean mayYaw(WindStatus status, double wind) {
        return wind >= HayateTuning.YAW_MIN_WIND
                && status != WindStatus.BLOCKED
                && status != WindStatus.NO_WEATHER;
    }

    /** Reject horizontal centers closer than [HayateTuning.MIN_SPACING]. */
    public static boolean tooClose(int dx, int dz) {
        // A squared compare avoids a root. (22, 22) gives 968 and is allowed; (21, 22) gives 925 <
        // 961 and is too close. At 31 apart, Hayate keep-out cells, at most 15 from each center,
        // never share a column.
        return dx * dx + dz * dz < HayateTuning.MIN_SPACING * HayateTuning.MIN_SPACING;
    }
}
