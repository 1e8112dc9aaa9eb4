package com.ralvivio.v1.client.washitsu;

import net.minecraft.util.Mth;

/**
 * Pure math for incense smoke rising in a helix. Height, radius, angle, size and opacity
 * of a smoke particle all follow from its age in ticks, its start angle and the rise limit.
 */
public final class IncenseHelix {

    /** Ticks between emitted smoke particles. */
    public static final int PERIOD_TICKS = 2;

    /** Height gained per tick, in blocks. */
    public static final double RISE_PER_TICK = 0.03;

    /** Helix turn per tick, in radians. */
    public static final double TURN_PER_TICK = 0.24;

    /** Start angle drift per tick of emission time, in radians. */
    public static final double SPIN_PER_TICK = 0.02;

    /** Helix radius at birth, in blocks. */
    public static final double RADIUS_START = 0.015;

    /** Radius growth per tick, in blocks. */
    public static final double RADIUS_GROWTH = 0.0012;

    /** Maximum height the smoke rises, in blocks. */
    public static final double MAX_RISE = 3.0;

    /** Particle size at the bottom and at the top of the rise. */
    public static final double SIZE_START = 0.035;
    public static final double SIZE_END = 0.09;

    /** Peak opacity. */
    public static final double OPACITY = 0.7;

    /** Ticks over which a new particle fades in. */
    public static final double FADE_IN_TICKS = 6.0;

    /** Height below the limit over which the opacity fades to zero. */
    public static final double CEILING_FADE = 0.35;

    private IncenseHelix() {
    }

    /**
     * Ticks a particle needs to reach the (clamped) rise limit.
     */
    public static int lifetime(double riseLimit) {
        // Rounded up so that at the final tick the particle has reached the limit, for example 3.0
        // / 0.03 gives 100 ticks.
        return (int) Math.ceil(clampLimit(riseLimit) / RISE_PER_TICK);
    }

    /** The rise limit, capped at {@link #MAX_RISE}; non-positive limits mean {@link #MAX_RISE}. */
    public static double clampLimit(double riseLimit) {
        // Zero and negative limits, meaning no limit, fall back to the full 3 blocks.
        return riseLimit > 0.0 ? Math.min(riseLimit, MAX_RISE) : MAX_RISE;
    }

    /** Height above the emitter at the given age. */
    public static double rise(double age) {
        // Negative ages are clamped to 0 so that height never goes below the emitter.
        return RISE_PER_TICK * Math.max(0.0, age);
    }

    /** Helix radius at the given age. */
    public static double radius(double age) {
        return RADIUS_START + RADIUS_GROWTH * Math.max(0.0, age);
    }

    /**
     * Start angle for a particle emitted at the given tick with the given phase (in turns),
     * normalised to [0, 2π).
     */
    public static double startAngle(long lineSeed, double phase) {
        double full = Math.PI * 2.0;
        // The phase is in turns, so it is scaled by 2π before adding the drift from lineSeed.
        double angle = (SPIN_PER_TICK * lineSeed + full * phase) % full;
        // % keeps the sign of the dividend, so shift negative results into range.
        return angle < 0.0 ? angle + full : angle;
    }

    /** Helix angle at the given age. */
    public static double angle(double startAngle, double age) {
        return startAngle + TURN_PER_TICK * Math.max(0.0, age);
    }

    /** Horizontal offset from the emitter along X. */
    public static double offsetX(double startAngle, double age) {
        return radius(age) * Mth.cos(angle(startAngle, age));
    }

    public static double offsetZ(double startAngle, double age) {
        return radius(age) * Mth.sin(angle(startAngle, age));
    }

    /** Particle size, growing linearly with height from {@link #SIZE_START} to {@link #SIZE_END}. */
    public static double size(double age, double riseLimit) {
        // Scaled against the clamped limit, so a short rise still reaches full size at its top.
        double t = Math.clamp(rise(age) / clampLimit(riseLimit), 0.0, 1.0);
        return SIZE_START + (SIZE_END - SIZE_START) * t;
    }

    /**
     * Opacity: fades in after birth, thins with height and fades out below the limit.
     * Zero once the limit is reached.
     */
    public static double alpha(double age, double riseLimit) {
        double top = clampLimit(riseLimit);
        double h = rise(age);
        // Past the limit the particle is fully transparent, which also covers the whole lifetime
        // boundary.
        if (h >= top) {
            return 0.0;
        }
        double in = Math.clamp(age / FADE_IN_TICKS, 0.0, 1.0);
        // Thins against a fixed 3-block scale, not the limit, so at 3 blocks it is down to 40% of
        // full opacity.
        double thin = 1.0 - 0.6 * (h / 3.0);
        // The last 0.35 blocks below the limit fade linearly to 0.
        double ceiling = Math.clamp((top - h) / CEILING_FADE, 0.0, 1.0);
        return OPACITY * in * thin * ceiling;
    }
}
