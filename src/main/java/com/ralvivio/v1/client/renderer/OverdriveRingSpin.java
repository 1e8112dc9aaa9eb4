package com.ralvivio.v1.client.renderer;

import com.ralvivio.v1.industry.overdrive.TachyonOverdriveBlockEntity;
import com.ralvivio.v1.industry.overdrive.TachyonOverdriveTuning;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The ring spin of the Tachyon Overdrive: the first ring turns at 40°/s at 100% power, plus
 * 300°/s for every 900 percentage points above that, and the second ring turns against it at
 * three quarters of its speed. Each ring's speed eases toward its target along a first-order
 * curve, so a power change bends the spin instead of snapping it. Time comes in as render
 * seconds ({@code (gameTime + partialTick) / 20}).
 */
public final class OverdriveRingSpin {

    public static final double BASE_DEG_PER_SECOND = 40.0;

    public static final double TOP_DEG_PER_SECOND = 340.0;

    /** The second ring's speed relative to the first; negative turns it the other way. */
    public static final double SECOND_RING_SHARE = -0.75;

    /** Time constant with which each ring's speed eases toward its target. */
    public static final double TIME_CONSTANT_SECONDS = 0.35;

    /** A long hitch is one settling frame, not a cliff the curve then overshoots. */
    public static final double MAX_STEP_SECONDS = 0.1;

    /**
     * Weak keys let a removed block entity's spin be dropped without explicit cleanup.
     */
    private static final Map<TachyonOverdriveBlockEntity, OverdriveRingSpin> SPINS =
            new WeakHashMap<>();

    /**
     * A single shared instance; it is never passed to step, so it stays at angle 0.
     */
    private static final OverdriveRingSpin REST = new OverdriveRingSpin(0.0);

    private double lastSeconds;
    private final double[] speed = new double[2];
    private final double[] angle = new double[2];

    private OverdriveRingSpin(double seconds) {
        this.lastSeconds = seconds;
    }

    /** A shared spin that stays at rest. */
    public static OverdriveRingSpin rest() {
        return REST;
    }

    /** The first ring's target speed at the given power, in degrees per second. */
    public static double targetDegreesPerSecond(int powerPercent) {
        int p = TachyonOverdriveTuning.snap(powerPercent);
        // For a snapped power of 550, t = 0.5, giving 40 + 300 * 0.5 = 190 deg/s. Powers below 100
        // give a negative speed.
        double t = (p - 100) / 900.0;
        return 40.0 + (340.0 - 40.0) * t;
    }

    /** Advances this machine's spin one render frame; a machine seen for the first time
     * starts at rest. */
    public static OverdriveRingSpin advance(TachyonOverdriveBlockEntity od, boolean spinning,
                                            int powerPercent, double seconds) {
        // A new entry starts its clock at the current time, so its first step has dt = 0 and it
        // stays still.
        OverdriveRingSpin spin = SPINS.computeIfAbsent(od, k -> new OverdriveRingSpin(seconds));
        spin.step(spinning ? targetDegreesPerSecond(powerPercent) : 0.0, seconds);
        return spin;
    }

    private void step(double target, double seconds) {
        // dt is clamped to 0..0.1 s, so time moving backwards or a long pause cannot jump the
        // spin.
        double dt = Math.min(MAX_STEP_SECONDS, Math.max(0.0, seconds - lastSeconds));
        lastSeconds = seconds;
        // Frame-rate independent easing: at dt = 0.05, ease = 1 - exp(-0.05 / 0.35) ≈ 0.133 of the
        // gap is closed.
        double ease = 1.0 - Math.exp(-dt / TIME_CONSTANT_SECONDS);
        for (int i = 0; i < 2; i++) {
            double goal = i == 0 ? target : target * SECOND_RING_SHARE;
            speed[i] += (goal - speed[i]) * ease;
            // Java's % keeps the sign, so the second ring's angle stays in -360..0 as it turns
            // backwards.
            angle[i] = (angle[i] + speed[i] * dt) % 360.0;
        }
    }

    /** The accumulated angle of one ring, in degrees. */
    public double angleDegrees(int ring) {
        return angle[ring];
    }
}
