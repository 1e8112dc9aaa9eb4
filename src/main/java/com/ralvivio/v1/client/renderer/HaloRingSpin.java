package com.ralvivio.v1.client.renderer;

import com.ralvivio.v1.common.beacon.OukaBeaconBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shared angular speeds for the three halo rings around a beacon.
 *
 * <p>One state per beacon. The speed eases toward
 * {@link #ACTIVE_DEG_PER_SECOND} (scaled by the current share) and the angle
 * is accumulated from it, so a change in speed never makes the angle jump.
 *
 * <p>Framerate-independent: the step integrates real elapsed time.
 */
public final class HaloRingSpin {

    /** Steady-state speeds, degrees per second. */
    public static final double[] ACTIVE_DEG_PER_SECOND = new double[] { -60.0D, 90.0D, -140.0D };

    /** Fraction of steady speed while unfolding. */
    public static final double UNFOLD_SHARE = 0.25D;

    /** Exponential response time constant. */
    public static final double TIME_CONSTANT_SECONDS = 0.35D;

    /**
     * A stall guard: after a long freeze the elapsed time is capped so the
     * rings do not snap ahead.
     */
    public static final double MAX_STEP_SECONDS = 0.1D;

    /**
     * Keyed weakly by beacon, so the state of an unloaded beacon can be collected without explicit
     * removal.
     */
    private static final Map<OukaBeaconBlockEntity, HaloRingSpin> SPINS = new WeakHashMap<>();

    private double lastSeconds;
    /** Degrees per second, eased toward the requested speed. */
    private final double[] speed = new double[ACTIVE_DEG_PER_SECOND.length];
    /** Accumulated angle, degrees. */
    private final double[] angle = new double[ACTIVE_DEG_PER_SECOND.length];

    private HaloRingSpin(double nowSeconds) {
        this.lastSeconds = nowSeconds;
    }

    /**
     * Advances (or creates) the spin for {@code beacon} at time
     * {@code nowSeconds} and returns it. With both {@code unfolding} and
     * {@code active} false the speed eases down to rest.
     */
    public static HaloRingSpin advance(OukaBeaconBlockEntity beacon, boolean unfolding, boolean active, double nowSeconds) {
        // A new spin starts at the current time, so its first step has zero elapsed time.
        HaloRingSpin spin = SPINS.computeIfAbsent(beacon, unused -> new HaloRingSpin(nowSeconds));
        spin.step(unfolding, active, nowSeconds);
        return spin;
    }

    /** A fresh spin at rest. */
    public static HaloRingSpin rest() {
        // Not registered in the map and never advanced, so every angle stays at 0.
        return new HaloRingSpin(0.0D);
    }

    private void step(boolean unfolding, boolean active, double nowSeconds) {
        // Negative elapsed time is treated as zero, and long gaps are capped at 0.1 s.
        double dt = Math.min(MAX_STEP_SECONDS, Math.max(0.0D, nowSeconds - this.lastSeconds));
        this.lastSeconds = nowSeconds;
        // This is the fraction of the gap closed in this step. For example, with dt = 0.1 s, ease
        // = 1 - e^(-0.1/0.35), about 0.25.
        double ease = 1.0D - Math.exp(-dt / TIME_CONSTANT_SECONDS);
        double share = active ? 1.0D : (unfolding ? UNFOLD_SHARE : 0.0D);

        for (int i = 0; i < this.speed.length; i++) {
            double target = ACTIVE_DEG_PER_SECOND[i] * share;
            this.speed[i] += (target - this.speed[i]) * ease;
            // The angle keeps the sign of the ring's direction, so it stays within (-360, 360).
            this.angle[i] = (this.angle[i] + this.speed[i] * dt) % 360.0D;
        }
    }

    /**
     * The ring must be 0, 1 or 2; any other value throws.
     */
    public double angleDegrees(int ring) {
        return this.angle[ring];
    }
}
