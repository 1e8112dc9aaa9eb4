package com.ralvivio.v1.client.render;

/**
 * Clock arithmetic for the sun renderer: procedural spin phases, the
 * photosphere frame phase and the eased glow.
 *
 * <p>Pure math with no Minecraft types, so it can be unit-tested on its own.
 */
public final class SunMotion {
    /** Spin period in game ticks (one minute). */
    public static final long SPIN_PERIOD_TICKS = 1200L;

    /**
     * Time constants in ticks for the glow: {@link #RISE_TICKS} while rising,
     * {@link #FALL_TICKS} while falling.
     */
    public static final double RISE_TICKS = 20.0;
    public static final double FALL_TICKS = 60.0;

    private SunMotion() {
    }

    /**
     * The spin angle in radians within one {@link #SPIN_PERIOD_TICKS} period.
     */
    public static double spinRadians(long gameTick, float partialTick) {
        // floorMod keeps the phase in [0, 1200) even for negative ticks.
        long within = Math.floorMod(gameTick, SPIN_PERIOD_TICKS);
        double phase = (within + Math.clamp(partialTick, 0f, 1f)) / (double) SPIN_PERIOD_TICKS;
        return phase * Math.PI * 2;
    }

    /**
     * Smoothstep easing: 0 → 0, 1 → 1, with zero slope at both ends. Input is
     * clamped to [0, 1].
     */
    public static double smoothstep(double t) {
        double x = Math.clamp(t, 0.0, 1.0);
        return x * x * (3.0 - 2.0 * x);
    }

    /** The glow ratio mapped through {@link #smoothstep}. */
    public static double easedGlow(double ratio) {
        return smoothstep(ratio);
    }

    /**
     * Exponential approach of {@code current} toward {@code target} over
     * {@code dtTicks} with time constant {@code tauTicks}. Never overshoots;
     * a non-positive dt or tau leaves the value unchanged.
     */
    public static double approach(double current, double target, double dtTicks, double tauTicks) {
        // Written as negated comparisons so NaN dt or tau also leaves the value unchanged.
        if (!(dtTicks <= 0.0) && !(tauTicks <= 0.0)) {
            double k = Math.exp(-dtTicks / tauTicks);
            // e.g. dt = tau closes about 63% of the gap: 0 toward 1 gives about 0.632.
            double next = target + (current - target) * k;
            // Clamping at the target guards against rounding carrying the result past it.
            return current < target ? Math.min(next, target) : Math.max(next, target);
        }
        return current;
    }

    /**
     * The {@link SunFadeTable} ramp: {@link #approach} with {@link #RISE_TICKS}
     * while rising and {@link #FALL_TICKS} while falling.
     */
    public static double approachGlow(double current, double target, double dtTicks) {
        // Rising uses 20 ticks and falling 60, so a glow brightens three times faster than it
        // fades.
        return approach(current, target, dtTicks, target > current ? RISE_TICKS : FALL_TICKS);
    }

    /**
     * Continuous photosphere frame phase: 12 ticks per frame over a 96-tick
     * cycle, not floored.
     */
    public static double photosphereFramePhase(long gameTick, float partialTick) {
        // Result lies in [0, 8), one unit per frame; callers take the fractional part to blend
        // frames.
        long within = Math.floorMod(gameTick, 96L);
        double t = within + Math.clamp(partialTick, 0f, 1f);
        return t / 12.0;
    }
}
