package com.ralvivio.v1.industry.ultracentrifuge;

/**
 * The rotor ramps up on power and loses speed every tick to drag and friction.
 * At or above {@link UltracentrifugeTuning#SEPARATE_AT} with a load it separates,
 * which adds extra drag and advances progress toward a batch.
 */
public final class UltracentrifugeRotor {
    private double speed;
    private double progress;

    public double speed() {
        return speed;
    }

    public double progress() {
        return progress;
    }

    public void set(double speed, double progress) {
        this.speed = Math.clamp(speed, 0, 1);
        this.progress = Math.clamp(progress, 0, UltracentrifugeTuning.BATCH);
    }

    /**
     * One tick.
     *
     * @param powered  true when the machine was powered this tick.
     * @param hasSpace true when there is a separable input whose outputs all fit.
     * @return true when a sample finished.
     */
    public boolean tick(boolean powered, boolean hasSpace) {
        if (powered) {
            // Easing by a fraction of the gap; with SPIN_UP 0.06, from 0.5 speed rises by 0.03
            // before drag.
            double target = 1;
            /* Eases toward full speed by a fixed fraction of the remaining gap. */
            speed += UltracentrifugeTuning.SPIN_UP_MULTIPLIER * UltracentrifugeTuning.OLD_SPIN_UP * (target - speed);
        }

        boolean separating = hasSpace && speed >= UltracentrifugeTuning.SEPARATE_AT;
        double braking = UltracentrifugeTuning.DRAG + (separating ? UltracentrifugeTuning.LOAD_DRAG : 0);
        // Drag is proportional and friction constant; at full speed while separating the loss is 1
        // * 0.004 + 0.0003 = 0.0043 per tick.
        speed -= speed * braking + UltracentrifugeTuning.FRICTION;
        speed = Math.clamp(speed, 0, 1);
        // Without a load, progress is kept, neither advanced nor reset.
        if (!hasSpace)
            return false;

        if (speed >= UltracentrifugeTuning.SEPARATE_AT) {
            double headroom = 1 - UltracentrifugeTuning.SEPARATE_AT;
            // Progress grows linearly above SEPARATE_AT: at 0.9 speed it gains 4 * 0.1 / 0.2 = 2
            // per tick, so a BATCH of 40 takes 20 ticks.
            progress += UltracentrifugeTuning.SEPARATION_MULTIPLIER
                    * (speed - UltracentrifugeTuning.SEPARATE_AT) / headroom;
        }

        if (progress >= UltracentrifugeTuning.BATCH) {
            // Progress resets to 0 rather than carrying over excess, so at most one sample
            // finishes per step.
            progress = 0;
            return true;
        }
        return false;
    }
}
