package com.ralvivio.v1.industry.solar;

/// Heat model of the solar tower: mirrors add heat to a tank, and a turbine whose output may change
/// by at most [#TURBINE_RAMP] per step draws it off at [#EFFICIENCY].
public final class SolarTower {
    /// Heat one mirror adds at full sun.
    public static final double MIRROR_HEAT = 4000.0;
    /// Most mirrors one tower claims.
    public static final int MAX_MIRRORS = 32;
    /// Horizontal radius and height band, in blocks, of a tower's reach.
    public static final int MIRROR_RADIUS = 16;

    /// Heat the tank holds at most.
    public static final double TANK = 700_000_000.0;

    /// The turbine's rated output.
    public static final long RATED = 20_000L;
    /// Fraction of the stored heat turned into output.
    public static final double EFFICIENCY = 0.4;

    /// Most the turbine output may change in one step.
    public static final long TURBINE_RAMP = 1_000L;

    /// Heat in the tank and the turbine's current output.
    private double stored;
    private long turbine;

    /// Unit vector toward the sun for an angle in degrees: on the horizon at 0, overhead at 90.
    public static double[] sun(double angle) {
        double a = Math.toRadians(angle);
        return new double[]{Math.cos(a), Math.sin(a), 0.0};
    }

    /// Whether an offset from the tower lies within its reach.
    public static boolean inReach(double dx, double dy, double dz) {
        return dx * dx + dz * dz <= MIRROR_RADIUS * MIRROR_RADIUS && Math.abs(dy) <= MIRROR_RADIUS;
    }

    /// Sun angle in degrees for the day clock, one full turn per 24000 ticks.
    public static double sunAngle(long clockTicks) {
        // floorMod keeps a negative clock inside one day. For example, 6000 ticks gives 90
        // degrees, overhead.
        return Math.floorMod(clockTicks, 24000L) / 24000.0 * 360.0;
    }

    /// The vector scaled to unit length.
    static double[] unit(double[] v) {
        double n = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        return new double[]{v[0] / n, v[1] / n, v[2] / n};
    }    static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /// The normal a heliostat must get, working out the sun to the receiver (= the reflection principle).
    public static double[] normal(double[] sun, double[] mirror, double[] receiver) {
        double[] t = unit(new double[]{receiver[0] - mirror[0], receiver[1] - mirror[1], receiver[2] - mirror[2]});
        // The sum of the unit vectors toward the sun and toward the receiver bisects them. This is
        // the mirror normal that reflects one into the other.
        return unit(new double[]{sun[0] + t[0], sun[1] + t[1], sun[2] + t[2]});
    }

    /// Yaw and pitch, in degrees, of a normal.
    public static double[] yawPitch(double[] normal) {
        double yaw = Math.toDegrees(Math.atan2(normal[0], normal[2]));
        // The clamp keeps asin defined when rounding pushes the component just past ±1.
        double pitch = Math.toDegrees(Math.asin(Math.clamp(normal[1], -1.0, 1.0)));
        return new double[]{yaw, pitch};
    }

    /// Heat one mirror adds per step: none at night or without open sky, scaled by the cosine between
    /// its normal and the sun, and reduced by rain.
    public static double mirrorHeat(double[] sun, double[] mirror, double[] receiver, boolean seesSky, double rain) {
        if (sun[1] <= 0 || !seesSky)
            return 0;
        double cosine = dot(normal(sun, mirror, receiver), sun);
        return MIRROR_HEAT * Math.max(0, cosine) * (1 - Math.clamp(rain, 0, 1));
    }

    /// Adds the collected heat to the tank, moves the turbine toward the request within its ramp and
    /// within what the tank can supply, and draws that output's heat from the tank. Returns the output.
    public long step(double collected, long requested) {
        // Negative collected heat is ignored, and heat beyond TANK is lost.
        stored = Math.min(TANK, stored + Math.max(0, collected));
        long target = Math.clamp(requested, 0, RATED);
        // The ramp limits each change. For example, a turbine at 5000 asked for 20000 moves only
        // to 6000.
        long next = Math.clamp(target, turbine - TURBINE_RAMP, turbine + TURBINE_RAMP);
        // Output never exceeds what the stored heat can pay for at EFFICIENCY, so a low tank
        // throttles the turbine below the ramp.
        long out = Math.min(Math.max(0, next), (long) Math.floor(stored * EFFICIENCY));
        // Each unit of output costs 1/EFFICIENCY units of heat. For example, 6000 output draws
        // 15000 heat at 0.4.
        stored = Math.max(0, stored - out / EFFICIENCY);
        turbine = out;
        return out;
    }

    public double stored() {
        return stored;
    }

    public long turbine() {
        return turbine;
    }

    public void restore(double stored, long turbine) {
        // Loaded values are clamped, so a bad save cannot overfill the tank or overdrive the
        // turbine.
        this.stored = Math.clamp(stored, 0, TANK);
        this.turbine = Math.clamp(turbine, 0, RATED);
    }
}
