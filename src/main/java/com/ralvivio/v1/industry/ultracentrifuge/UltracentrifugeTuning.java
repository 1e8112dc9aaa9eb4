package com.ralvivio.v1.industry.ultracentrifuge;

/** The ultracentrifuge's dynamics, in one place. */
public final class UltracentrifugeTuning {
    /** Number of output slots. */
    public static final int OUTPUT_SLOTS = 8;
    /** Base energy draw per tick. */
    public static final long DRAW_BASE = 6_000;
    /** Energy draw per tick, twice the base. */
    public static final long DRAW = DRAW_BASE * 2;
    /** Earlier spin-up fraction; scaled by {@link #SPIN_UP_MULTIPLIER}. */
    public static final double OLD_SPIN_UP = 0.03;

    /**
     * Proportional drag taken off the speed every tick.
     */
    public static final double DRAG = 0.002;
    /**
     * Constant loss per tick, which brings an unpowered rotor fully to rest.
     */
    public static final double FRICTION = 0.0003;
    /** Extra drag while separating. */
    public static final double LOAD_DRAG = 0.002;
    /** Speed fraction from which separation progresses. */
    public static final double SEPARATE_AT = 0.8;
    /** Progress needed to finish one sample. */
    public static final double BATCH = 40;


    /**
     * Powered equilibrium without load: 0.06 * (1 - s) = 0.002 * s + 0.0003, giving s of about
     * 0.964.
     */
    public static final double SPIN_UP_MULTIPLIER = 2.0;
    /** Per-tick fraction of the gap to full speed gained while powered. */
    public static final double SPIN_UP = SPIN_UP_MULTIPLIER * OLD_SPIN_UP;
    /** Progress per tick at full speed. */
    public static final double SEPARATION_MULTIPLIER = 4.0;
    /** Scales output chances, capped at 1. */
    public static final double CHANCE_MULTIPLIER = 1.5;
    /**
     * Displayed rpm at full speed; it exceeds 16 bits' signed range, hence the split in the menu.
     */
    public static final int MAX_RPM = 60_000;
    /**
     * At full speed and overclock speed 1 the blades turn 54 degrees a tick, one turn every 6.67
     * ticks.
     */
    public static final double DEGREES_PER_TICK_AT_FULL_SPEED = 54;

    private UltracentrifugeTuning() {
    }

    public static float chance(float base) {
        // Example: a base chance of 0.4 becomes 0.6, and 0.8 is capped at 1.
        return (float) Math.min(1, base * CHANCE_MULTIPLIER);
    }

    /** Speed fraction as displayed RPM. */
    public static int rpm(double speed) {
        return (int) Math.round(Math.clamp(speed, 0, 1) * MAX_RPM);
    }
}
