package com.ralvivio.v1.industry.crank;

/**
 * Constants and integer math of the dynamo crank, free of Minecraft references. Speed depends only
 * on the speed and game tick of the last click, so client and server compute the same value.
 *
 * Each click adds IMPULSE_PER_CLICK to the current speed, capped at MAX_SPEED; the speed then
 * decays by DECAY_PER_TICK per tick. Output scales linearly with speed up to
 * JOULES_AT_MAX_PER_TICK.
 */
public final class DynamoCrankTuning {

  public static final int MAX_SPEED = 1200;
  public static final int DECAY_PER_TICK = 20;
  public static final int IMPULSE_PER_CLICK = 300;
  public static final long JOULES_AT_MAX_PER_TICK = 16_000L;
  /**
   * 1200 / 20 = 60 ticks for a full-speed flywheel to coast to zero.
   */
  public static final int COAST_TICKS = MAX_SPEED / DECAY_PER_TICK;

  public static final int ARM_STEP_DEGREES = 60;
  public static final int RING_SEGMENTS = 48;
  public static final float EXHAUSTION_PER_CLICK = 0.0025F;

  private DynamoCrankTuning() {
  }

  /**
   * Speed at tick {@code now} after a click at {@code clickTime}: decays DECAY_PER_TICK per
   * elapsed tick, for at most COAST_TICKS ticks, clamped to 0..MAX_SPEED.
   */
  public static int speedAt(int speedAtClick, long clickTime, long now) {
    // Negative elapsed time (clock behind the click) counts as 0, and the value is capped at
    // COAST_TICKS so the multiplication below stays small.
    long elapsed = Math.min(Math.max(0L, now - clickTime), (long) COAST_TICKS);
    long left = (long) speedAtClick - (long) DECAY_PER_TICK * elapsed;
    return (int) Math.clamp(left, 0L, (long) MAX_SPEED);
  }

  /** Speed right after a click landed on current speed, capped at MAX_SPEED. */
  public static int afterClick(int speedNow) {
    // Example: 1000 + 300 is capped to 1200. A negative input counts as 0, so one click from rest
    // gives 300.
    return Math.min(MAX_SPEED, Math.max(0, speedNow) + IMPULSE_PER_CLICK);
  }

  public static long joulesPerTick(int speed) {
    // Multiply before dividing so integer division keeps precision. 16000 * 1200 fits easily in a
    // long.
    return JOULES_AT_MAX_PER_TICK * Math.clamp(speed, 0, MAX_SPEED) / MAX_SPEED;
  }
}
