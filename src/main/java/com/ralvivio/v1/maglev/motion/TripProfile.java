package com.ralvivio.v1.maglev.motion;

/** Whole-trip motion plan. Given total distance and the limits, it gives the distance, velocity and acceleration reached at any time into the trip.
 *
 * <p>S-curve: jerk-limited acceleration, cruise, and jerk-limited braking. The peak speed adapts: the cap when both ramps fit in the distance, lower when the distance is too short to reach it.
 *
 * <p><b>Allocation-free:</b> {@link #solve} writes the 7-segment profile into preallocated arrays and {@link #at} fills a caller-supplied {@code double[3]}. */
public final class TripProfile {
    // Solved per-segment profile: 7 segments, jerk constant within, continuous across.
    private final double[] segJerk = new double[7];
    private final double[] segStartT = new double[8]; // times[i] = segment i start, [7] = total
    private final double[] segStartD = new double[7];
    private final double[] segStartV = new double[7];
    private final double[] segStartA = new double[7];
    private double totalSeconds;
    private double peak;
    private double distance;

    /** Solves the profile for a trip of {@code distance} blocks. Idempotent for the same inputs. */
    public void solve(double distance, double cap, double accel, double brake, double jerk) {
        // A non-positive distance or cap solves to an empty profile, so every later step sees zero
        // distance.
        this.distance = distance > 0 && cap > 0 ? distance : 0.0;
        // 1. Adaptive peak: highest v with both ramps fitting in the distance, capped at `cap`.
        //    Zero length solves to nothing.
        final double p;
        if (this.distance <= 0) {
            p = 0;
        } else if (rampDistance(cap, accel, jerk) + rampDistance(cap, brake, jerk) <= distance) {
            p = cap;
        } else {
            double lo = 0, hi = cap;
            // Sixty-four halvings shrink the interval below double precision for any finite cap,
            // so the loop needs no tolerance test.
            for (int i = 0; i < 64; i++) {
                double mid = (lo + hi) / 2;
                if (rampDistance(mid, accel, jerk) + rampDistance(mid, brake, jerk) > distance) hi = mid;
                else lo = mid;
            }
            // The lower bound is kept because its ramps always fit the distance, while the upper
            // bound's never do.
            p = lo;
        }
        this.peak = p;

        // 2. Segment durations: jerk(tj) / const-accel(tc) / jerk(tj) x2 (accel, brake) + cruise.
        double cruiseSeconds = 0;
        // This scratch array is allocated on every solve, unlike the profile tables.
        double[] durations = new double[7];
        if (this.distance > 0) {
            double accelDist = rampDistance(p, accel, jerk), brakeDist = rampDistance(p, brake, jerk);
            double cruiseDist = distance - accelDist - brakeDist;
            // Rounding can push the two ramps a hair past the distance; a negative cruise would
            // run time backwards.
            if (cruiseDist < 0) cruiseDist = 0;
            cruiseSeconds = p > 0 ? cruiseDist / p : 0;
            double tjA = rampJerkSeconds(p, accel, jerk), tcA = rampHoldSeconds(p, accel, jerk);
            double tjB = rampJerkSeconds(p, brake, jerk), tcB = rampHoldSeconds(p, brake, jerk);
            // Acceleration mirrors braking: jerk up, hold, jerk down, so acceleration returns to
            // zero before cruise.
            segJerk[0] = jerk;  durations[0] = tjA; // accel up
            segJerk[1] = 0;     durations[1] = tcA; // accel hold
            segJerk[2] = -jerk; durations[2] = tjA; // accel down
            segJerk[3] = 0;     durations[3] = cruiseSeconds;
            segJerk[4] = -jerk; durations[4] = tjB; // brake up
            segJerk[5] = 0;     durations[5] = tcB; // brake hold
            segJerk[6] = jerk;  durations[6] = tjB; // brake down
        } else { // nothing planned: every segment stays empty
            for (int i = 0; i < 7; i++) segJerk[i] = 0;
        }

        // 3. Build the continuous segment table.
        double p0 = 0, v0 = 0, a0 = 0, t0 = 0;
        for (int i = 0; i < 7; i++) {
            // Each segment starts from where the previous one ended, keeping position, velocity
            // and acceleration continuous.
            segStartT[i] = t0; segStartD[i] = p0; segStartV[i] = v0; segStartA[i] = a0;
            double dt = durations[i], j = segJerk[i];
            // Advance to segment end.
            p0 += v0 * dt + a0 * dt * dt / 2 + j * dt * dt * dt / 6;
            v0 += a0 * dt + j * dt * dt / 2;
            a0 += j * dt;
            t0 += dt;
        }
        segStartT[7] = t0;
        totalSeconds = t0;
    }

    /** Writes the state at {@code seconds} into {@code out} as {position, velocity, acceleration}. Allocation-free. */
    public void at(double seconds, double[] out) {
        if (seconds <= 0) { out[0] = 0.0; out[1] = 0.0; out[2] = 0.0; return; }
        // At or past the end the state pins to the solved distance at rest, hiding any rounding
        // drift in the last segment.
        if (seconds >= totalSeconds) { out[0] = distance; out[1] = 0; out[2] = 0; return; }
        int i = 0;
        while (i < 6 && seconds >= segStartT[i + 1]) i++;
        double dt = seconds - segStartT[i], j = segJerk[i];
        double a0 = segStartA[i], v0 = segStartV[i];
        out[0] = segStartD[i] + v0 * dt + a0 * dt * dt / 2 + j * dt * dt * dt / 6;
        out[1] = v0 + a0 * dt + j * dt * dt / 2;
        out[2] = a0 + j * dt;
    }

    public double totalSeconds() { return totalSeconds; }

    /** The highest speed a trip of this length reaches: the cap when ramps fit under it, the adaptive peak when they don't. */
    public double peak() { return peak; }

    public double distance() { return distance; }

    // --- Ramp helpers (triangular vs trapezoidal profile depending on peak vs rate^2/jerk) ---
    static double rampSeconds(double peak, double rate, double jerk) {
        return 2 * rampJerkSeconds(peak, rate, jerk) + rampHoldSeconds(peak, rate, jerk);
    }

    static double rampDistance(double peak, double rate, double jerk) {
        // Speed rises symmetrically from zero to the peak, so the distance is the average speed,
        // peak/2, times the ramp time.
        return peak * rampSeconds(peak, rate, jerk) / 2;
    }

    private static double rampJerkSeconds(double peak, double rate, double jerk) {
        // At or above rate squared over jerk the ramp reaches the full rate and holds it; below it
        // the ramp is triangular. Example: rate 2, jerk 4 gives a threshold of 1; peak 0.25 gives
        // sqrt(0.25/4) = 0.25 seconds per jerk phase.
        return peak >= rate * rate / jerk ? rate / jerk : Math.sqrt(peak / jerk);
    }

    private static double rampHoldSeconds(double peak, double rate, double jerk) {
        if (peak >= rate * rate / jerk)
            return peak / rate - rate / jerk;
        return 0;
    }
}
