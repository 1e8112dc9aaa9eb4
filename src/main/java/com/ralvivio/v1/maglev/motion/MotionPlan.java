package com.ralvivio.v1.maglev.motion;

import com.ralvivio.v1.maglev.RyuseiLimits;

/**
 * One consist's planned motion, stored as the inputs it was set from and
 * sampled by elapsed time since its start tick.
 */
public final class MotionPlan {

    /** No motion: sampling returns the start position at rest. */
    public static final int HOLD = 0;
    /** A trip to a target position. */
    public static final int TRIP = 1;
    /** An emergency stop from the start speed. */
    public static final int EBRAKE = 2;

    private int kind = HOLD;
    // The tick the plan starts from.
    private long startTick;
    // Position, speed and acceleration at the start, absolute along the line.
    private double s0, v0, a0;
    // Trip end, or where the emergency stop comes to rest; s0 when holding.
    private double target;
    private double lineSpeed;
    // +1 or -1 along the line; 0 when holding.
    private int direction;

    private final TripProfile trip = new TripProfile();
    private final EmergencyProfile emergency = new EmergencyProfile();

    // Scratch the samplers write distance, speed and acceleration into.
    private final double[] buffer = new double[3];

    /** Stores a new plan. A trip ending at its own start, or an emergency stop
     *  from rest, is stored as HOLD. */
    public void set(int kind, long startTick,
                     double s0, double v0, double a0,
                     double target, double lineSpeed) {
        // Normalising first means a degenerate request is stored as HOLD, with a direction of 0.
        final int k = normalizedKind(kind, s0, v0, target);
        this.kind = k;
        this.startTick = startTick; this.s0 = s0; this.v0 = v0; this.a0 = a0;
        this.lineSpeed = lineSpeed;
        if (k == HOLD) {
            this.direction = 0;
            this.target = s0;
        } else if (k == TRIP) {
            this.direction = target > s0 ? 1 : -1;
            this.target = target;
            // The trip is solved on unsigned distance. Direction is applied when sampling.
            trip.solve(Math.abs(target - s0), lineSpeed,
                    RyuseiLimits.ACCEL,
                    RyuseiLimits.BRAKE, RyuseiLimits.JERK);
        } else {
            this.direction = v0 > 0.0 ? 1 : -1;
            // The acceleration is projected onto the direction of travel, so the profile always
            // works with a positive speed.
            emergency.solve(Math.abs(v0), direction * a0,
                    RyuseiLimits.EMERGENCY_DECEL, RyuseiLimits.EMERGENCY_JERK);
            this.target = s0 + direction * emergency.distance();
        }
    }

    /** A trip to its own start, or an emergency stop from rest, collapses to HOLD. */
    private static int normalizedKind(int kind, double s0, double v0, double target) {
        if (kind == TRIP && target == s0) return HOLD;
        if (kind == EBRAKE && v0 == 0.0) return HOLD;
        return kind;
    }

    /** Whether the stored plan was set from exactly these inputs; the target
     *  is compared only for trips. */
    public boolean same(int kind, long startTick,
                         double s0, double v0, double a0,
                         double target, double lineSpeed) {
        // Normalisation runs here too, so a degenerate request matches a stored HOLD.
        final int k = normalizedKind(kind, s0, v0, target);
        return k == this.kind
                && startTick == this.startTick
                && s0 == this.s0 && v0 == this.v0 && a0 == this.a0
                && lineSpeed == this.lineSpeed
                && (k != TRIP || target == this.target);
    }

    /** Sample the plan at absolute {@code gameTime}. */
    public void at(long gameTime, MotionState out) {
        final double seconds = secondsSince(gameTime);
        if (kind == HOLD) {
            out.s = s0; out.v = out.a = 0.0; out.finished = true;
            return;
        }
        if (kind == TRIP) {
            trip.at(seconds, buffer);
            out.s = s0 + direction * buffer[0];
            out.v = direction * buffer[1];
            out.a = direction * buffer[2];
            // The trip is finished once its elapsed time reaches the trip's total time.
            out.finished = seconds >= trip.totalSeconds();
            return;
        }
        emergency.at(seconds, buffer);
        out.s = s0 + direction * buffer[0];
        out.v = direction * buffer[1];
        out.a = direction * buffer[2];
        out.finished = seconds >= emergency.totalSeconds();
    }

    /** Whether the plan has run its course at {@code gameTime}. */
    public boolean finished(long gameTime) {
        if (kind == HOLD) return true;
        final double seconds = secondsSince(gameTime);
        if (kind == TRIP) return seconds >= trip.totalSeconds();
        return seconds >= emergency.totalSeconds();
    }

    private double secondsSince(long gameTime) {
        final long tick = gameTime - startTick;
        // Times before the start tick read as 0 seconds. Each tick is 0.05 seconds, so 20 ticks
        // make one second.
        return tick > 0
                ? tick * RyuseiLimits.TICK_SECONDS
                : 0.0;
    }

    // ---- observation ---------------------------------------------------------------------------------------------

    public int kind() { return kind; }
    public long startTick() { return startTick; }
    public double s0() { return s0; }
    public double v0() { return v0; }
    public double a0() { return a0; }
    /** The trip's end position, or where an emergency stop comes to rest. */
    public double target() { return target; }
    public double lineSpeed() { return lineSpeed; }
    public int direction() { return direction; }
    /** The emergency stop's total distance. */
    public double emergencyDistance() { return emergency.distance(); }
    /** The trip's total time. */
    public double tripSeconds() { return trip.totalSeconds(); }
}
