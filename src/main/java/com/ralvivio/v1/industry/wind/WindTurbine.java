package com.ralvivio.v1.industry.wind;

import com.ralvivio.v1.oke.rig.RigMath;

/**
 * The turbine's behaviour as pure functions of the weather and the grid, so every curve corner
 * and rule the machine lives by is tested off live code.
 *
 * <p>Power follows {@code P = P_rated * cubed fraction}, with the fraction ramped from cut-in to
 * rated and a hard cut-out above it.</p>
 */
public final class WindTurbine {
    /** Rated output. */
    public static final long RATED = 50_000;
    /** Power slew per tick. */
    public static final long RAMP = 2_500;
    /** Below this the turbine produces nothing. Output climbs cubed from here to RATED_WIND. */
    public static final double CUT_IN = 3.0;
    /** A calm turbine restarts only when the wind passes this, so wind lulling near cut-in cannot flutter it to and from rest. */
    public static final double CUT_IN_RESTART = 3.5;
    /** Full rated output arrives here. */
    public static final double RATED_WIND = 12.0;
    /** Above this the turbine feathers and starts a standstill. */
    public static final double CUT_OUT = 25.0;
    /** A stormed turbine restarts when the wind falls below this, not the instant it drops under cut-out. */
    public static final double RESTART_BELOW = 20.0;
    /** The bow yaws only at or above this wind. */
    public static final double YAW_MIN_WIND = 2.0;
    /** Ticks of standstill after a storm before the turbine may restart (30 s). */
    public static final int STORM_HOLD_TICKS = 600;
    /** Minimum horizontal distance between two turbine bases. */
    public static final int MIN_SPACING = 23;
    /** Quantised changes wait at least this many ticks between syncs. Status changes bypass it. */
    public static final int SYNC_EVERY = 10;

    /**
     * Precomputed so free() sits at exactly 0 at cut-in and exactly RATED at rated wind.
     */
    private static final double CUT_IN_CUBED = CUT_IN * CUT_IN * CUT_IN;
    private static final double RATED_CUBED = RATED_WIND * RATED_WIND * RATED_WIND;
    /** The pitch at which the blades present nothing to the wind. */
    private static final double FEATHERED = pitchFor(0.0);

    // --- wire grid: one place for every field's range and byte width ---

    static final int ANGLE_STEPS = 23_040;

    private WindTurbine() {
    }

    /** Power the swept disc holds for a wind speed, with no yaw or pitch loss: 0 below cut-in, 50000 at rated. */
    public static double free(double wind) {
        if (wind < CUT_IN) return 0.0;
        // Not capped above rated wind: at 13 m/s this comes to about 63,900, so callers rely on
        // pitch and grant to hold output at rating.
        return RATED * (wind * wind * wind - CUT_IN_CUBED) / (RATED_CUBED - CUT_IN_CUBED);
    }

    /** Loss from facing away from the wind: cos cubed of the yaw error, zero past 90 degrees. */
    public static double yawFactor(double errorDegrees) {
        // Negative cosine (facing more than 90 degrees off) is clamped to zero so the cube cannot
        // go negative.
        double c = Math.max(0.0, RigMath.cosDeg(errorDegrees));
        return c * c * c;
    }

    /** What the blades will take: the free power times the yaw loss times cos squared of the pitch. */
    public static double capacity(double wind, double yawErrorDegrees, double pitchDegrees) {
        double c = RigMath.cosDeg(pitchDegrees);
        return free(wind) * yawFactor(yawErrorDegrees) * c * c;
    }

    /** Inverse of capacity: the pitch at which the blades present a given fraction of the disc. */
    public static double pitchFor(double fraction) {
        // cosd(pitch)^2 falls monotonically 1 to 0 over [0,90], so bisect on it.
        double phi = Math.clamp(fraction, 0.0, 1.0);
        double lo = 0, hi = 90;
        // 24 halvings of a 90-degree interval leave about 5e-6 degrees of width.
        for (int i = 0; i < 24; i++) {
            double mid = 0.5 * (lo + hi);
            double c = RigMath.cosDeg(mid);
            // Larger cos squared means too little pitch, so the search moves upward.
            if (c * c > phi) lo = mid; else hi = mid;
        }
        return 0.5 * (lo + hi);
    }

    /**
     * How much to request this tick: the demand plus room left in storage (capped at the rating),
     * minus what other producers already supplied. Capped at the turbine's own rating.
     */
    public static long grant(long produced, long output, long demanded, long capacityOfStorage, long stored, long wasted) {
        // Clamped so the turbine's own output is never counted against it as another producer.
        long others = Math.max(0, produced - output);
        // Storage room is counted only up to RATED, and a full or overfull store adds nothing.
        long room = Math.max(0, Math.min(capacityOfStorage - stored, RATED));
        long want = demanded + room - others;
        // Last tick wasted part of the output (neither stored nor taken), so hold the request at
        // what was actually absorbed rather than feeding the waste.
        if (wasted > 0) want = Math.min(want, output - wasted);
        // Request always ends up in [0, RATED] even when other producers exceed demand.
        return Math.clamp(want, 0, RATED);
    }

    /** The standstill hold after a tick: reset to full at or above cut-out, otherwise counting down to zero. */
    public static int holdAfter(int hold, double wind) {
        // Each cut-out tick refills the hold, so the 600-tick count only starts once wind drops
        // below 25.
        return wind >= CUT_OUT ? STORM_HOLD_TICKS : Math.max(0, hold - 1);
    }

    /** Stormed after a tick: cut-out storms immediately; a stormed turbine stays so while the hold
     *  runs or the wind stays at or above RESTART_BELOW. */
    public static boolean stormedAfter(boolean stormed, int hold, double wind) {
        // A restart needs both the hold elapsed and wind under 20; this hysteresis stops the
        // turbine cycling near cut-out.
        return wind >= CUT_OUT || (stormed && (hold > 0 || wind >= RESTART_BELOW));
    }

    /** Whether the turbine is calm: below cut-in always, and between cut-in and the restart
     *  threshold only if it already was. */
    public static boolean calmAfter(boolean wasCalm, double wind) {
        // Hysteresis band 3.0 to 3.5: wind of 3.2 keeps a calm turbine calm but does not make a
        // running one calm.
        return wind < CUT_IN || (wasCalm && wind < CUT_IN_RESTART);
    }

    /** The single selection rule for the turbine's status, first matching cause wins. */
    public static WindStatus pick(boolean weather, boolean blocked, boolean stormed, boolean calm, boolean gridOpen,
                                  long request) {
        // Order is priority; reordering changes which reason is reported when several causes apply
        // at once.
        if (!weather) return WindStatus.NO_WEATHER;
        if (blocked) return WindStatus.BLOCKED;
        if (stormed) return WindStatus.STORM;
        if (calm) return WindStatus.CALM;
        if (!gridOpen) return WindStatus.NO_GRID;
        return request > 0 ? WindStatus.RUNNING : WindStatus.NO_DEMAND;
    }

    /** The pitch demand for a status, so the blade angle never contradicts the reported reason. */
    public static double pitchTarget(WindStatus status, double wind, double yawError, long request) {
        if (status.stopped()) return FEATHERED;
        if (status == WindStatus.CALM) return 0.0; // fully open to spin up
        if (request <= 0) return FEATHERED;        // no demand: feather
        double avail = free(wind) * yawFactor(yawError);
        // When even fully open blades cannot meet the request, they stay open and take everything
        // available.
        if (avail <= 0.0 || request >= avail) return 0.0; // fully open
        return pitchFor(request / avail);          // pitched just deep enough to deliver the request
    }

    /** Spin demand in RPM: rated wind with open blades settles at rated RPM. */
    public static double rpmTarget(WindStatus status, double wind, double pitch) {
        if (status.stopped()) return 0.0;
        // Coming-in-phase: while calm, spin climbs gently with the wind.
        if (status == WindStatus.CALM) return Math.min(1.0, wind / CUT_IN);
        // Spin scales with wind up to rated and drops as the blades feather.
        double q = pitch / 90.0;
        double q2 = q * q;
        // Wind ratio floored at 0.25 so a running rotor never drops below 4 RPM from wind alone;
        // fully feathered (q=1) leaves 3% of that.
        return WindRotor.RPM_RATED * Math.clamp(wind / RATED_WIND, 0.25, 1.0) * (1.0 - 0.97 * q2 * q2);
    }

    /** Generated power this tick: the request up to capacity when running, nothing otherwise. */
    public static long outputTarget(WindStatus status, long request, double capacity) {
        if (status != WindStatus.RUNNING) return 0;
        // Small epsilon so rounding error does not floor a full capacity down by one.
        return Math.min(request, (long) Math.floor(capacity + 1e-2));
    }

    /**
     * May the bow yaw this tick: only with enough wind, and not while blocked or without weather.
     */
    public static boolean mayYaw(WindStatus status, double wind) {
        return wind >= YAW_MIN_WIND
                && status != WindStatus.BLOCKED
                && status != WindStatus.NO_WEATHER;
    }

    /** Whether two bases are closer than MIN_SPACING, compared on squares. */
    public static boolean tooClose(int dx, int dz) {
        // Squares avoid a square root; an exact 23-block distance is allowed. dx and dz stay small
        // enough here that the int products do not overflow.
        return dx * dx + dz * dz < MIN_SPACING * MIN_SPACING;
    }

    /** Whether a tick's sync is due: always on a status change, and on a quantised change once
     *  SYNC_EVERY ticks have passed since the last send. */
    public static boolean shouldSend(long now, long lastSentTick, boolean changedForced, boolean changedHud) {
        // A forced change always sends, even on the tick just after the last send.
        return changedForced || (changedHud && now - lastSentTick >= SYNC_EVERY);
    }

    // --- wire quantisation ---

    static int angleSteps(double degrees) {
        // 1/64-degree steps; 23,040 = 360*64, so floorMod folds 360 and negatives back into one
        // turn.
        return Math.floorMod(Math.round(degrees * 64.0), ANGLE_STEPS);
    }

    static double angleFromSteps(int steps) {
        return steps / 64.0;
    }

    static int fineSteps(double value) {
        // 1/32 resolution with no clamp; the range is left to the caller.
        return (int) Math.round(value * 32.0);
    }

    static double fineFromSteps(int steps) {
        return steps / 32.0;
    }

    static int windSteps(double speed) {
        return (int) Math.round(speed * 16.0);
    }

    static double windFromSteps(int steps) {
        return steps / 16.0;
    }

    static int outputSteps(double fraction) {
        // Clamped fraction of output packed into 0..255.
        return (int) Math.round(Math.clamp(fraction, 0, 1) * 255.0);
    }

    static double outputFromSteps(int steps) {
        return steps / 255.0;
    }

    /**
     * Whether the replica must jump rather than ease: yaw off by two degrees or more, pitch by
     * three, spin by half an RPM, or phase by twelve degrees.
     */
    public static boolean needsReset(WindRotor replica, double yaw, double pitch, double rpm, double phase) {
        // Thresholds sit well above the quantisation steps, so rounding on the wire alone never
        // forces a jump.
        return Math.abs(WindRotor.wrapSigned(yaw - replica.yaw)) >= 2.0
                || Math.abs(pitch - replica.pitch) >= 3.0
                || Math.abs(rpm - replica.rpm) >= 0.5
                || Math.abs(WindRotor.wrapSigned(phase - replica.phase)) >= 12.0;
    }
}
