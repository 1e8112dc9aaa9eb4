package com.ralvivio.v1.industry.drone;

/// The shape and timing of one drone leg, as a pure function of its endpoints, its start and end
/// yaws and the seconds since the leg started: nothing is read from the level. The server moves
/// the drone from [#position]; the tilt, heading, sink, hover, bob and rotor angle come from the
/// same flight.
///
/// The drone lifts off its pad, climbs to a cruise altitude [#CRUISE_CLEARANCE] above the taller
/// of the two endpoints, flies there with clamped acceleration up to its cruise speed, brakes,
/// descends onto the destination and settles. Climb and descent are eased through [#smooth].
public final class DroneFlight {
    /// Vertical speed scale for the climb and the descent, blocks per second.
    public static final double CLIMB_SPEED = 4.0;
    /// Default lateral cruise speed, blocks per second.
    public static final double CRUISE_SPEED = 12.0;
    /// Lateral acceleration and braking, blocks per second squared.
    public static final double ACCEL = 6.0;
    /// Cruise altitude above the taller endpoint, blocks.
    public static final double CRUISE_CLEARANCE = 12.0;
    /// The tilt at full cruise speed.
    public static final double MAX_TILT_DEGREES = 25.0;
    /// Period and amplitude of the [#bob], empty and loaded.
    public static final double BOB_EMPTY_SECONDS = 1.2;
    public static final double BOB_EMPTY_BLOCKS = 0.08;
    public static final double BOB_LOADED_SECONDS = 2.0;
    public static final double BOB_LOADED_BLOCKS = 0.05;
    /// Blade spin: ten turns per second.
    public static final double ROTOR_DEGREES_PER_SECOND = 3600.0;
    /// The lift out of the pad before the climb begins, and the mirrored settle after touchdown.
    public static final double LIFT_SECONDS = 0.4;
    public static final double SETTLE_SECONDS = LIFT_SECONDS;
    /// How long [#hover] takes to ramp in after the lift and out before touchdown.
    public static final double HOVER_RAMP_SECONDS = 1.0;
    /// The leg's endpoints, copied so the caller's arrays cannot change the flight.
    private final double[] from;
    private final double[] to;
    private final double startYaw;
    private final double endYaw;
    private final double cruiseY, climbSeconds, cruiseSeconds, descendSeconds;
    private final double distance, topSpeed, accelSeconds;
    private final boolean liftAtStart, settleAtEnd;

    /// The lateral cruise speed this leg flies; [#tiltDegrees] is scaled against it.
    private final double cruiseSpeed;

    /// A leg that lifts at its start, settles at its end and cruises at [#CRUISE_SPEED].
    public DroneFlight(double[] from, double[] to, double startYaw, double endYaw) {
        this(from, to, startYaw, endYaw, true, true);
    }

    /// A leg that does or does not lift at its start and settle at its end.
    public DroneFlight(double[] from, double[] to, double startYaw, double endYaw,
                       boolean liftAtStart, boolean settleAtEnd) {
        this(from, to, startYaw, endYaw, liftAtStart, settleAtEnd, CRUISE_SPEED);
    }

    public DroneFlight(double[] from, double[] to, double startYaw, double endYaw,
                       boolean liftAtStart, boolean settleAtEnd, double cruiseSpeed) {
        this.cruiseSpeed = cruiseSpeed;
        this.liftAtStart = liftAtStart;
        this.settleAtEnd = settleAtEnd;
        this.from = from.clone();
        this.to = to.clone();
        this.startYaw = startYaw;
        this.endYaw = endYaw;
        // Cruise height is set from the taller endpoint. With both endpoints at y 64 it is 76, so
        // both the climb and the descent cover 12 blocks.
        this.cruiseY = Math.max(from[1], to[1]) + CRUISE_CLEARANCE;
        // A start above the cruise height would give a negative height. verticalSeconds clamps
        // that to 0, and position then treats the climb as already finished.
        this.climbSeconds = verticalSeconds(cruiseY - from[1]);
        this.descendSeconds = verticalSeconds(cruiseY - to[1]);
        this.distance = Math.hypot(to[0] - from[0], to[2] - from[2]);
        // The trapezoid: the distance needed to reach cruise and brake again, and whether the leg
        // is long enough for a flat top. Short hops never reach cruise.
        double peak = cruiseSpeed * cruiseSpeed / ACCEL;
        if (distance >= peak) {
            this.topSpeed = cruiseSpeed;
            this.accelSeconds = cruiseSpeed / ACCEL;
            // A 40-block leg at the default speed takes 2 + 2 s of ramps plus 16 / 12 ≈ 1.33 s at
            // full speed, about 5.33 s in all.
            this.cruiseSeconds = 2 * accelSeconds + (distance - peak) / cruiseSpeed;
        } else {
            // A triangle profile peaks at √(d·a). A 6-block hop peaks at 6 blocks/s after 1 s and
            // lasts 2 s. A zero distance gives a zero-length cruise.
            this.topSpeed = Math.sqrt(distance * ACCEL);
            this.accelSeconds = topSpeed / ACCEL;
            this.cruiseSeconds = 2 * accelSeconds;
        }
    }

    /// The horizontal direction of travel from [from] to [to], in degrees.
    public static double cruiseHeading(double[] from, double[] to) {
        // The arguments are atan2(dx, dz), so 0° points along +z and 90° along +x.
        return Math.toDegrees(Math.atan2(to[0] - from[0], to[2] - from[2]));
    }

    /// Seconds for a vertical move of [height] blocks; never negative.
    static double verticalSeconds(double height) {
        // smooth's slope peaks at 2 when u is 0.5. Allowing 2h / CLIMB_SPEED seconds makes the
        // peak vertical speed equal CLIMB_SPEED. A 12-block climb therefore takes 6 s.
        return Math.max(0, 2 * height / CLIMB_SPEED);
    }

    public double seconds() {
        // The whole leg is lift, climb, cruise, descent and settle, back to back. The lift and
        // settle count only when their flags are set.
        return lift() + climbSeconds + cruiseSeconds + descendSeconds + (settleAtEnd ? SETTLE_SECONDS : 0);
    }

    /// The phase boundaries, in seconds from the start of the leg.
    private double lift() { return liftAtStart ? LIFT_SECONDS : 0; }

    /**
     * The climb starts right after the lift, or at 0 on a leg without a lift.
     */
    double climbStart() { return lift(); }

    /**
     * Touchdown is the end of the descent. The settle, when there is one, runs after this point.
     */
    double touchdown() { return lift() + climbSeconds + cruiseSeconds + descendSeconds; }

    /// Whether this leg settles onto its destination at the end.
    public boolean settlesAtEnd() { return settleAtEnd; }

    /// An easing from 0 to 1 with zero slope at both ends: u − sin(2πu) / 2π, clamped to [0, 1].
    static double smooth(double u) {
        double c = Math.clamp(u, 0, 1);
        // The slope is 1 − cos(2πc), which is 0 at both ends and 2 at the midpoint. Climb,
        // descent, heading turns and the hover ramp all start and stop without a jolt.
        return c - Math.sin(2 * Math.PI * c) / (2 * Math.PI);
    }

    /// Blocks travelled along the leg after [t] seconds of cruising.
    double along(double t) {
        double c = Math.clamp(t, 0, cruiseSeconds);
        // The literal 3 is ACCEL / 2, the ½·a·t² of a 6 blocks/s² ramp. It must change whenever
        // ACCEL does. At 2 s this gives 12 blocks, half of the 24-block peak.
        if (c <= accelSeconds) return 3 * c * c;
        // The bound is accelSeconds plus the flat-top time, which is the same as cruiseSeconds −
        // accelSeconds.
        if (c <= accelSeconds + (cruiseSeconds - 2 * accelSeconds)) {
            return 3 * accelSeconds * accelSeconds + topSpeed * (c - accelSeconds);
        }
        double d = cruiseSeconds - c;
        // The braking ramp is measured back from the end, so the drone arrives at exactly
        // `distance`.
        return distance - 3 * d * d;
    }

    /// Horizontal speed along the leg after [t] seconds of cruise — the tilt's whole input.
    double horizontalSpeed(double t) {
        // Outside the cruise the drone has no horizontal speed, so it flies level before and
        // after.
        if (t <= 0 || t >= cruiseSeconds) return 0;
        if (t < accelSeconds) return ACCEL * t;
        if (t > cruiseSeconds - accelSeconds) return ACCEL * (cruiseSeconds - t);
        return topSpeed;
    }

    /// The drone's position [t] seconds into the leg: climbing above the start, cruising, or
    /// descending above the destination.
    public double[] position(double t) {
        double up = t - lift();
        if (up <= climbSeconds) {
            // A zero-length climb jumps straight to full height, which avoids dividing by zero.
            double h = smooth(climbSeconds <= 0 ? 1 : up / climbSeconds);
            return new double[]{from[0], from[1] + (cruiseY - from[1]) * h, from[2]};
        }
        double c = up - climbSeconds;
        if (c <= cruiseSeconds) {
            // On a zero-distance leg the fraction is fixed at 1, so the drone stays over the
            // destination and never divides by zero.
            double f = distance <= 0 ? 1 : along(c) / distance;
            return new double[]{
                    from[0] + (to[0] - from[0]) * f,
                    cruiseY,
                    from[2] + (to[2] - from[2]) * f};
        }
        double d = c - cruiseSeconds;
        double h = smooth(descendSeconds <= 0 ? 1 : d / descendSeconds);
        // Past the descent, smooth clamps to 1, so during the settle the drone rests at the
        // destination point.
        return new double[]{to[0], cruiseY + (to[1] - cruiseY) * h, to[2]};
    }

    /// The tilt, proportional to the horizontal speed: [#MAX_TILT_DEGREES] at the cruise speed.
    public double tiltDegrees(double t) {
        double speed = horizontalSpeed(t - lift() - climbSeconds);
        // A short hop that never reaches cruise speed also never reaches the full tilt. A 6
        // blocks/s peak against 12 gives 12.5°.
        return MAX_TILT_DEGREES * speed / cruiseSpeed;
    }

    /// The direction of travel of this leg.
    public double cruiseHeading() {
        return cruiseHeading(from, to);
    }

    /// The heading [t] seconds in: [#startYaw] until the climb, turning to the cruise heading
    /// during the climb, and turning to [#endYaw] during the descent, the shortest way round.
    public double headingDegrees(double t) {
        double cruise = cruiseHeading();
        double up = t - lift();
        // On a leg without a lift, lift() is 0, so startYaw holds only until t reaches 0.
        if (up <= 0) return startYaw;
        if (up <= climbSeconds) return turn(startYaw, cruise, smooth(up / climbSeconds));
        // The descent starts descendSeconds before touchdown.
        double down = t - (touchdown() - descendSeconds);
        if (down <= 0) return cruise;
        if (down <= descendSeconds) return turn(cruise, endYaw, smooth(down / descendSeconds));
        return endYaw;
    }

    /// The shortest turn from [from] to [to], the fraction [f] of the way round.
    static double turn(double from, double to, double f) {
        double delta = to - from;
        // This wraps the difference into [−180, 180), so the turn takes the short way. From 350°
        // to 10° the raw difference of −340 becomes +20.
        delta -= 360.0 * Math.floor((delta + 180.0) / 360.0);
        return from + delta * f;
    }

    /// How far the body is sunk into the pad: from 1 down to 0 during the lift, rising from 0 to 1
    /// during the settle after touchdown, and 0 otherwise.
    public double sink(double t) {
        // The lift always starts from fully sunk at t = 0.
        if (liftAtStart && t <= LIFT_SECONDS) return 1.0 - smooth(t / LIFT_SECONDS);
        double settled = t - touchdown();
        // Before touchdown the settle term is skipped, so between the lift and touchdown sink
        // stays at 0.
        return settleAtEnd && !(settled <= 0) ? smooth(settled / SETTLE_SECONDS) : 0.0;
    }

    /// The hover weight: 0 on the ground, ramping to 1 over [#HOVER_RAMP_SECONDS] after the lift
    /// and back to 0 before touchdown. A leg without a lift or settle has no ramp at that end.
    public double hover(double t) {
        // An infinite distance removes the ramp at that end. A leg with neither a lift nor a
        // settle hovers at full weight throughout.
        double up = liftAtStart ? t - LIFT_SECONDS : Double.POSITIVE_INFINITY;
        double left = settleAtEnd ? touchdown() - t : Double.POSITIVE_INFINITY;
        if (up <= 0 || left <= 0) return 0;
        // The ramp is driven by whichever end is nearer. A leg shorter than two ramps never
        // reaches full hover.
        return smooth(Math.min(1.0, Math.min(up, left) / HOVER_RAMP_SECONDS));
    }

    /// The vertical bob at [seconds]: slower and smaller when loaded.
    public static double bob(double seconds, boolean loaded) {
        double period = loaded ? BOB_LOADED_SECONDS : BOB_EMPTY_SECONDS;
        double amplitude = loaded ? BOB_LOADED_BLOCKS : BOB_EMPTY_BLOCKS;
        // This depends only on the absolute time passed in, not on the leg, so the bob continues
        // without a break from one leg to the next.
        return amplitude * Math.sin(2 * Math.PI * seconds / period);
    }

    /// The blade angle after [seconds], wrapped to below 360.
    public static double rotorDegrees(double seconds) {
        // At 3600° a second the angle makes ten whole turns each second. Negative seconds give a
        // negative result from %.
        return (seconds * ROTOR_DEGREES_PER_SECOND) % 360.0;
    }

    /**
     * This is the cruise altitude, the taller endpoint's y plus CRUISE_CLEARANCE.
     */
    public double cruiseY() { return cruiseY; }

    public double topSpeed() { return topSpeed; }

    /// The lateral cruise speed this leg flies.
    public double cruiseSpeed() { return cruiseSpeed; }
}
