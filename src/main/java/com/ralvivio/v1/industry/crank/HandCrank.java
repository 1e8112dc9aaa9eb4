package com.ralvivio.v1.industry.crank;

/**
 * Constants of the hand crank: each click opens a window of WINDOW_TICKS ticks during which the
 * crank produces JOULES_PER_TICK per tick.
 */
public final class HandCrank {

  /** Ticks of output after each click. */
  public static final int WINDOW_TICKS = 6;
  /**
   * Full window: 4000 * 6 = 24000 J per click.
   */
  public static final long JOULES_PER_TICK = 4_000L;
  /** Energy of one click's full window. */
  public static final long JOULES_PER_CLICK = JOULES_PER_TICK * WINDOW_TICKS;
  public static final float EXHAUSTION_PER_CLICK = 0.005F;

  private HandCrank() {
  }
}
