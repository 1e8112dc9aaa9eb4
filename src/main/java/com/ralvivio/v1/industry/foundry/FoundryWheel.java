package com.ralvivio.v1.industry.foundry;

/**
 * The casting wheel's motion for rendering, derived from the melt's cast timer and turn count:
 * the wheel turns during the first {@link #TURN_TICKS} ticks of a cast, then the new mould fills
 * over {@link #FILL_TICKS} ticks.
 */
public final class FoundryWheel {

  /** Ticks the wheel takes to turn one position. */
  public static final int TURN_TICKS = 4;

  /** Ticks after the turn over which the mould fills. */
  public static final int FILL_TICKS = 5;

  /** Heat left in a mould once it has reached the eject position. */
  public static final double EJECT_HEAT = 0.2;

  private FoundryWheel() {}

  /** Smoothstep over {@code [0, 1]}. */
  private static double ease(double t) {
    double c = Math.clamp(t, 0.0, 1.0);
    return c * c * (3.0 - 2.0 * c);
  }

  /** How far the current turn has got, from 0 to 1. */
  public static double turning(int castTimer, float partial) {
    // With TURN_TICKS 4 the turn finishes at castTimer 4; later ticks stay at 1.
    return ease((castTimer + partial) / (float) TURN_TICKS);
  }

  /** The wheel's total rotation in positions. */
  public static double steps(long turns, int castTimer, float partial) {
    if (turns <= 0L) {
      return 0.0;
    }
    // The first turn counts from zero, so after one turn the rotation runs from 0 up to 1.
    return turns - 1L + turning(castTimer, partial);
  }

  /** Where the mould at position {@code k} is drawn, while the wheel is turning into it. */
  public static double shownPosition(int k, long turns, int castTimer, float partial) {
    if (turns <= 0L) {
      return k;
    }
    return k - 1.0 + turning(castTimer, partial);
  }

  /** How full the new mould is, from 0 to 1. */
  public static double fill(int castTimer, float partial) {
    // Filling starts when the turn ends: castTimer 4 gives 0, castTimer 9 gives 1.
    return Math.clamp((castTimer + partial - TURN_TICKS) / (float) FILL_TICKS, 0.0, 1.0);
  }

  /** A mould's heat at a position: 1 when poured, falling to {@link #EJECT_HEAT} at position 4. */
  public static double heat(double position) {
    // Heat falls by 0.2 per position: 1 at 0, 0.6 at 2, EJECT_HEAT at 4 and after.
    return 1.0 - 0.8 * Math.clamp(position / 4.0, 0.0, 1.0);
  }

  /** The wheel's Y rotation in radians, 45° per position. */
  public static double wheelRotY(double steps) {
    // Taking the remainder of 8 positions keeps the angle within one revolution as the turn count
    // grows.
    return -Math.toRadians(45.0 * (steps % 8.0));
  }
}
