package com.ralvivio.v1.industry.wind;

/**
 * The physical description of what the wind does at a place and time.
 *
 * <p>{@link #fromDegrees} and {@link #speed} are pure in their inputs: they read no
 * clock and no randomness, so the same salt, tick and weather values always produce
 * the same wind. The noise coordinate is always ticks divided by a period.</p>
 *
 * <p>Wind = a clear-weather baseline + weather events + noise. Direction swings
 * around the seed's prevailing direction.</p>
 */
public final class WindField {
    /// Clear-weather wind speed (m/s) before weather and gusts.
    public static final double CLEAR_MEAN = 8.9;

    /// Speed added (m/s) at full rain and at full thunder.
    public static final double RAIN_GAIN = 4.0;
    public static final double THUNDER_GAIN = 9.0;

    /// Direction swings: slow and mid noise amplitudes, and the veer of thunder.
    public static final double DIRECTION_SLOW_DEGREES = 240.0;
    public static final double DIRECTION_MID_DEGREES = 30.0;
    public static final double THUNDER_VEER_DEGREES = 40.0;

    /// Noise channels: a channel is a stream's identity, and its number
    /// is mixed into every lattice point it ever reads.
    public static final int CH_DIRECTION_SLOW = 1;
    public static final int CH_DIRECTION_MID = 2;
    public static final int CH_SPEED_SLOW = 3;
    public static final int CH_SPEED_MID = 4;
    public static final int CH_SPEED_FAST = 5;

    private static final long LATTICE_CHANNEL = 0x9e3779b97f4a7c15L;
    private static final long LATTICE_INDEX = 0xc2b2ae3d27d4eb4fL;
    private static final long PREVAILING_SALT = 0x5deece66dL;
    private static final double TWO_POW_MINUS_53 = 0x1.0p-53;

    private WindField() {}

    /// The splitmix64 finalizer.
    public static long mix(long z) {
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }

    /// The field's seed for one world: world seed mixed with the dimension.
    public static long salt(long worldSeed, long dimensionHash) {
        return mix(worldSeed ^ mix(dimensionHash));
    }

    /// One lattice value in [-1, 1]: 53 mixed bits become a unit value, then
    /// double to the symmetric range the noise needs.
    private static double lattice(long salt, int channel, long i) {
        // * binds tighter than ^, so this is salt ^ (channel × C) ^ (i × I). channel widens to
        // long before the multiply.
        long h = mix(salt ^ channel * LATTICE_CHANNEL ^ i * LATTICE_INDEX);
        // The top 53 bits fit a double exactly and give [0, 1). Doubling gives [-1, 1): -1 is
        // reachable, 1 is not.
        return (h >>> 11) * TWO_POW_MINUS_53 * 2.0 - 1.0;
    }

    /// 1-D value noise at coordinate x, smoothstep-interpolated between integer
    /// lattice points — continuous in x, amplitude ≤ 1.
    public static double noise(long salt, int channel, double x) {
        // Floor comes before the cast because a cast truncates toward zero. Without it, -0.5 would
        // use lattice 0 instead of -1.
        double floor = Math.floor(x);
        long i = (long) floor;
        double f = x - floor;
        // Smoothstep has zero slope at both lattice points, so the noise has no kinks there.
        double s = f * f * (3.0 - 2.0 * f);
        double low = lattice(salt, channel, i);
        double high = lattice(salt, channel, i + 1);
        return low + (high - low) * s;
    }

    /// The constant prevailing direction of one seed, in [0, 360).
    static double prevailing(long salt) {
        return (mix(salt ^ PREVAILING_SALT) >>> 11) * TWO_POW_MINUS_53 * 360.0;
    }

    /// Wraps degrees into [0, 360).
    private static double wrap360(double degrees) {
        // Floor division wraps negatives: -30 gives 330.
        double r = degrees - 360.0 * Math.floor(degrees / 360.0);
        // A tiny negative input such as -1e-14 rounds to exactly 360.0 here, which is folded to 0.
        return r >= 360.0 ? 0.0 : r;
    }

    /// The wind direction at one tick: the seed's prevailing direction, swung by
    /// slow and mid noise, plus the thunder veer.
    public static double fromDegrees(long salt, long gameTime, double thunder) {
        double t = gameTime;
        // The slow swing moves one lattice step per 72,000 ticks, the mid swing one per 1,200. The
        // sum can leave [0, 360), hence the wrap.
        double from = prevailing(salt)
                + DIRECTION_SLOW_DEGREES * noise(salt, CH_DIRECTION_SLOW, t / 72000.0)
                + DIRECTION_MID_DEGREES * noise(salt, CH_DIRECTION_MID, t / 1200.0)
                + THUNDER_VEER_DEGREES * thunder;
        return wrap360(from);
    }

    /// The speed (m/s) at one tick: the weather baseline times slow, mid and fast
    /// gust noise, times the height shear factor. Never negative.
    public static double speed(long salt, long gameTime, double rain, double thunder, double shear) {
        double t = gameTime;
        // With rain and thunder at most 1, base spans 8.9..21.9 and gust spans 0.45..1.55. Full
        // weather at peak gust and shear reaches 21.9 × 1.55 × 1.2 ≈ 40.7, while clear weather
        // peaks near 16.6.
        double base = CLEAR_MEAN + RAIN_GAIN * rain + THUNDER_GAIN * thunder;
        double gust = 1.0
                + 0.30 * noise(salt, CH_SPEED_SLOW, t / 36000.0)
                + 0.15 * noise(salt, CH_SPEED_MID, t / 1200.0)
                + 0.10 * noise(salt, CH_SPEED_FAST, t / 40.0);
        return Math.max(0.0, base * gust * shear);
    }

    /// The wind shear factor from the hub's height above sea level: a power law
    /// with exponent 0.14 over a 60-block reference, clamped to [0.8, 1.2].
    public static double shear(double hubY, int seaLevel) {
        // Clamping at 0 keeps pow off negative bases, which give NaN. A hub 60 blocks above sea
        // gives 1.0. Below about 12 blocks the factor is 0.8; above about 221 it is 1.2.
        double above = Math.max(hubY - seaLevel, 0.0);
        return Math.clamp(Math.pow(above / 60.0, 0.14), 0.8, 1.2);
    }

    /// Humid while it rains (at least 0.2), while it thunders, or around dawn
    /// and dusk of the day clock.
    public static boolean humid(double rain, double thunder, long clockTicks) {
        // floorMod keeps negative clocks in 0..23999. The first window wraps across 0.
        long m = Math.floorMod(clockTicks, 24000L);
        boolean dawnDusk = m >= 22500 || m < 1500 || (m >= 10500 && m < 13500);
        return rain >= 0.2 || thunder > 0 || dawnDusk;
    }
}
