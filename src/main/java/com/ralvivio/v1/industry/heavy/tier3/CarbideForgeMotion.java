package com.ralvivio.v1.industry.heavy.tier3;

/**
 * Pure motion model for the Carbide Forge renderer. Spin, heat and lamp levels
 * each relax toward their target as a first-order smooth transition (exp
 * easing), so flipping the machine mid-spin never snaps the angular speed, and
 * a ram press cycles with the heat. No Minecraft classes.
 */
public final class CarbideForgeMotion {

    /** Full-blast angular speed (rad/second). */
    public static final double SPIN_RAD_PER_SECOND = 1.0;
    /** First-order time constant of the spin-up and spin-down (seconds). */
    public static final double SPIN_TAU_SECONDS = 1.5;
    /** Heat increase/decrease time constant (seconds). */
    public static final double HEAT_TAU_SECONDS = 4.0;
    /** Temperature at zero heat (kelvin). */
    public static final double ROOM_KELVIN = 300.0;
    /** Temperature at full heat (kelvin). */
    public static final double MAX_KELVIN = 3400.0;
    /** Lamp light time constant (seconds). */
    public static final double LAMP_TAU_SECONDS = 0.25;
    /** Number of discrete glow buckets. */
    public static final int GLOW_BUCKETS = 64;
    /** Ram press cycle period (seconds). */
    public static final double RAM_PERIOD_SECONDS = 2.5;
    /** Ram stroke length (pixels). */
    public static final double RAM_STROKE_PX = 4.0;

    private CarbideForgeMotion() {
    }

    /** Angle (rad) at {@code t} after a spin-up/spin-down transition anchored at
     *  {@code t0} with angle {@code a0} and angular speed {@code v0}, relaxing
     *  toward {@code target} speed with {@link #SPIN_TAU_SECONDS}. Continuous in
     *  time and in the (a0, v0) anchor, so mid-spin target flips never snap. */
    public static double spinAngle(double a0, double v0, double target, double t0, double t) {
        // Time before the anchor clamps to 0, so a curve never runs backwards.
        double dt = Math.max(0.0, t - t0);
        double e = Math.exp(-dt / SPIN_TAU_SECONDS);
        // This is the integral of spinSpeed. At dt = 0 it gives a0, and for large dt it tends to
        // a0 + target·dt + (v0 − target)·τ.
        return a0 + target * dt + (v0 - target) * SPIN_TAU_SECONDS * (1.0 - e);
    }

    /** Angular speed (rad/s) at {@code t} for the same transition. */
    public static double spinSpeed(double v0, double target, double t0, double t) {
        double dt = Math.max(0.0, t - t0);
        // The speed decays toward the target with τ 1.5 s; after 1.5 s, 63% of the gap is closed.
        return target + (v0 - target) * Math.exp(-dt / SPIN_TAU_SECONDS);
    }

    /** Heat fraction 0..1 at {@code t} anchored at {@code h0} relaxing toward
     *  {@code target} with {@link #HEAT_TAU_SECONDS}. */
    public static double heatFraction(double h0, double target, double t0, double t) {
        double dt = Math.max(0.0, t - t0);
        // With τ 4 s, heating from 0 toward 1 reaches about 0.63 after 4 s and about 0.95 after 12
        // s.
        return target + (h0 - target) * Math.exp(-dt / HEAT_TAU_SECONDS);
    }

    /** Lamp intensity 0..1 at {@code t} anchored at {@code l0} relaxing toward
     *  {@code target} with {@link #LAMP_TAU_SECONDS}. */
    public static double lampLevel(double l0, double target, double t0, double t) {
        double dt = Math.max(0.0, t - t0);
        return target + (l0 - target) * Math.exp(-dt / LAMP_TAU_SECONDS);
    }

    /** Quantizes a heat fraction into one of {@link #GLOW_BUCKETS} buckets. */
    public static int glowBucket(double heat) {
        // Input is clamped to 0..1 first. Heat 0.5 gives bucket 32.
        int k = (int) Math.floor(Math.min(1.0, Math.max(0.0, heat))
                * GLOW_BUCKETS);
        // Heat exactly 1.0 would give 64, so the result is capped at 63.
        return Math.min(GLOW_BUCKETS - 1, k);
    }

    /** Display temperature for a 0..1 heat fraction (render color callers). */
    public static double kelvin(double heat) {
        double h = Math.min(1.0, Math.max(0.0, heat));
        // The scale is linear; e.g. heat 0.5 gives 300 + 3100 × 0.5 = 1850 K.
        return ROOM_KELVIN + (MAX_KELVIN - ROOM_KELVIN) * h;
    }

    /** Ram press 0..1: a smooth bump that eases in/out each cycle (C1 — a cosine
     *  shaped phase profile, no impact snap). */
    public static double ramPress(double t) {
        // The fractional part of the cycle count gives phase 0..1; at t = 3.75 s the phase is 0.5.
        double phase = (t / RAM_PERIOD_SECONDS) - Math.floor(t / RAM_PERIOD_SECONDS);
        double c = 0.5 - 0.5 * Math.cos(2.0 * Math.PI * phase); // 0 .. 1 .. 0
        // Squaring keeps the value 0..1 and peaks at 1 at phase 0.5.
        return c * c;                          // sharpen: long pause, quick stroke
    }

    /** Blackbody RGB (0xRRGGBB) for a kelvin temperature, using a common curve
     *  fit of the blackbody color. */
    public static int blackbodyRgb(double kelvin) {
        // Kelvin is clamped to 1000..40000 and then divided by 100, so the fit's breakpoints are
        // at 6600 K and 1900 K.
        double k = Math.min(40000.0, Math.max(1000.0, kelvin)) / 100.0;
        double r;
        double g;
        if (k <= 66.0) {
            r = 255.0;
            g = 99.4708025861 * Math.log(k) - 161.1195681661;
        } else {
            r = 329.698727446 * Math.pow(k - 60.0, -0.1332047592);
            g = 288.1221695283 * Math.pow(k - 60.0, -0.0755148492);
        }
        double b;
        if (k >= 66.0) {
            b = 255.0;
        } else if (k <= 19.0) {
            b = 0.0;
        } else {
            b = 138.5177312231 * Math.log(k - 10.0) - 305.0447927307;
        }
        // Each channel is clamped and rounded to 0..255 before packing, so no channel spills into
        // the next byte.
        return (clamp255(r) << 16) | (clamp255(g) << 8) | clamp255(b);
    }

    private static int clamp255(double v) {
        return (int) Math.round(Math.min(255.0, Math.max(0.0, v)));
    }
}
