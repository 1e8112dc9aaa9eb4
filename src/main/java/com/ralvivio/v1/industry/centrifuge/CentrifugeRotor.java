package com.ralvivio.v1.industry.centrifuge;

/**
 * The centrifuge's two scalars — spin speed and the progress of the current
 * batch — plus the rules that advance them.
 */
public final class CentrifugeRotor {
    /** Fraction of the remaining gap to full speed gained per powered tick. */
    public static final double SPIN_UP = 0.03;
    /** Speed-proportional loss per tick. */
    public static final double DRAG = 0.002;
    /** Constant loss per tick. */
    public static final double FRICTION = 0.0003;
    /** Extra speed-proportional loss while loaded and separating. */
    public static final double LOAD_DRAG = 0.002;
    /** The speed from which separation happens. */
    public static final double SEPARATE_AT = 0.80;
    /** Progress needed to complete one batch. */
    public static final double BATCH = 40.0;

    private double speed;
    /** Separation progress within the current batch, in [0, BATCH). */
    private double progress;

    public double speed() { return this.speed; }
    public double progress() { return this.progress; }

    public void set(final double speed, final double progress) {
        this.speed = Math.clamp(speed, 0.0, 1.0);
        this.progress = Math.clamp(progress, 0.0, BATCH);
    }

    /** Advance one tick. Returns true when a batch completed THIS tick. */
    public boolean tick(final boolean powered, final boolean loaded) {
        if (powered) {
            // Powered gain shrinks as speed nears 1, e.g. 0.03 at rest and 0.006 at speed 0.8.
            this.speed += (1.0 - this.speed) * SPIN_UP;
        }
        final boolean separating = loaded && this.speed >= SEPARATE_AT;
        // Losses apply every tick, powered or not. Friction keeps an unpowered rotor from only
        // slowing asymptotically.
        this.speed -= this.speed * (DRAG + (separating ? LOAD_DRAG : 0.0)) + FRICTION;
        this.speed = Math.clamp(this.speed, 0.0, 1.0);

        // An empty rotor keeps its progress; it does not reset.
        if (!loaded) {
            return false;
        }
        // Progress per tick rises from 0 at SEPARATE_AT to 1 at full speed.
        if (this.speed >= SEPARATE_AT) {
            // At speed 0.9 this adds 0.5 per tick, so a batch of 40 takes 80 ticks. At full speed
            // it takes 40 ticks.
            this.progress += (this.speed - SEPARATE_AT) / (1.0 - SEPARATE_AT);
        }
        if (this.progress >= BATCH) {
            // Any overshoot past BATCH is dropped, not carried into the next batch.
            this.progress = 0.0;
            return true;
        }
        return false;
    }

    public double pitch() {
        // Pitch runs from 0.6 at rest to 1.5 at full speed.
        return 0.6 + 0.9 * this.speed;
    }
}
