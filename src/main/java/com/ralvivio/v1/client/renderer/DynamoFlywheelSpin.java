package com.ralvivio.v1.client.renderer;

import com.ralvivio.v1.industry.crank.DynamoCrankBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Render-side flywheel integrator for the {@link DynamoCrankRenderer}. Each frame the speed eases toward the
 * crank's {@link DynamoCrankBlockEntity#speed} and the flywheel angle advances by it, while the arm eases toward
 * {@code turns * 60} degrees. Easing is exponential in elapsed time, so it is framerate-independent.
 *
 * <p>The state lives per block entity in a weak-keyed map, so a removed block entity's entry drops at GC.
 */
public final class DynamoFlywheelSpin {

    /** Degrees the flywheel turns per unit of speed per tick. */
    public static final double DEG_PER_UNIT_PER_TICK = 0.02;

    /** Time constant of the speed easing, in seconds. */
    public static final double SPEED_TIME_CONSTANT_SECONDS = 0.12;

    /** Time constant of the arm easing, in seconds. */
    public static final double ARM_TIME_CONSTANT_SECONDS = 0.10;

    /** Clamp on a single integration step so a paused/hitched client can't snap the state. */
    public static final double MAX_STEP_SECONDS = 0.10;

    /** Per-block-entity flywheel state; weak keys so a removed block entity's state drops with it. */
    private static final Map<DynamoCrankBlockEntity, DynamoFlywheelSpin> SPINS = new WeakHashMap<>();

    /** Time of the previous sample, so each frame integrates by its own elapsed delta. */
    private double lastSeconds;
    /** Current, damped speed driving the flywheel's velocity. */
    private double speed;
    /** The flywheel's accumulated turn, in degrees. */
    private double flywheelDegrees;
    /** The arm's current angle, easing toward the target. */
    private double armDegrees;

    private DynamoFlywheelSpin(double seconds) {
        this.lastSeconds = seconds;
    }

    /** A fresh integrator parked at zero. */
    public static DynamoFlywheelSpin rest() {
        // The first step will measure elapsed time from zero; this instance is only used as a
        // fallback pose.
        return new DynamoFlywheelSpin(0.0);
    }

    /**
     * Advances (and returns) the cached integrator of this block entity to {@code seconds}.
     */
    public static DynamoFlywheelSpin advance(DynamoCrankBlockEntity crank, long gameTime, double seconds) {
        // A new entry starts at the current time, so its first step has dt = 0 and nothing jumps.
        DynamoFlywheelSpin spin = SPINS.computeIfAbsent(crank, unused -> new DynamoFlywheelSpin(seconds));
        spin.step(crank.speed(gameTime), crank.turns() * 60.0, seconds);
        return spin;
    }

    /**
     * Eases the state toward the target speed and arm angle, then accumulates the flywheel by the smoothed speed.
     * The elapsed time is capped at {@link #MAX_STEP_SECONDS}.
     */
    private void step(double targetSpeed, double targetArm, double seconds) {
        // Time running backwards gives dt 0, and a gap over 0.1 s counts as 0.1 s.
        double dt = Math.min(MAX_STEP_SECONDS, Math.max(0.0, seconds - lastSeconds));
        lastSeconds = seconds;
        // Frame-rate independent: at dt = 0.12 s the speed closes 1 - e^-1, about 63%, of the gap.
        double easeSpeed = 1.0 - Math.exp(-dt / SPEED_TIME_CONSTANT_SECONDS);
        double easeArm = 1.0 - Math.exp(-dt / ARM_TIME_CONSTANT_SECONDS);
        speed += (targetSpeed - speed) * easeSpeed;
        // dt * 20 turns seconds into ticks; at speed 600 and dt 0.05 it adds 600 * 0.02 * 1 = 12
        // degrees. The modulo keeps the angle within one turn.
        flywheelDegrees = (flywheelDegrees + speed * DEG_PER_UNIT_PER_TICK * dt * 20.0) % 360.0;
        armDegrees += (targetArm - armDegrees) * easeArm;
    }

    /** The flywheel's accumulated turn, in degrees. */
    public double flywheelDegrees() {
        return flywheelDegrees;
    }

    /** The arm's angle this frame, in degrees. */
    public double armDegrees() {
        return armDegrees;
    }

    /** The smoothed speed as a share of 1200, clamped to 0..1. */
    public double speedShare() {
        // Speeds of 1200 and above count as full share; negative speeds count as 0.
        return Math.clamp(speed / 1200.0, 0.0, 1.0);
    }

    /**
     * Scale of coil ring {@code k}, 0..1: ring k grows once the speed share passes k/48, so the rings fill in
     * one by one as speed rises.
     */
    public double ringScale(int k) {
        // At share 0.5, 48 * 0.5 = 24, so rings 0 to 23 are full, ring 24 and later are zero.
        return Math.clamp(48.0 * speedShare() - k, 0.0, 1.0);
    }
}
