package com.ralvivio.v1.industry.crusher;

/**
 * Cycle math of the hydraulic crusher's stamp, free of Minecraft references. The phase is a plain
 * tick counter, so everything computing from the same integer gets the same pose.
 */
public final class CrusherCycle {

  /** Ticks per stroke (1.6 s): lift, impact, bounce. */
  public static final int CYCLE = 32;
  /** Ticks the head rises. */
  public static final int LIFT = 24;
  /** Tick at which the head hits the anvil. */
  public static final int IMPACT = 25;
  /** Peak height of the small bounce after impact. */
  public static final double REBOUND = 0.08;
  /** Shake amplitude right after impact, in pixels. */
  public static final double JITTER_PX = 0.35;
  /** Shake oscillations between impact and the end of the cycle. */
  public static final int SHAKES = 12;

  private CrusherCycle() {}

  public static double wrap(double phase) {
    // Java's % keeps the sign of the dividend, so -1 % 32 is -1. Adding CYCLE maps it to 31, which
    // lets negative or fractional phases wrap correctly.
    double p = phase % CYCLE;
    return p < 0 ? p + CYCLE : p;
  }

  /**
   * Stamp height over one cycle, 1 = top, 0 = anvil contact: a half-cosine lift, a one-tick drop,
   * then a small damped bounce until the cycle ends.
   */
  public static double height(double phase) {
    double p = wrap(phase);
    if (p <= LIFT) {
      // Goes from 0 at p=0 to 1 at p=LIFT, with zero slope at both ends.
      return 0.5 - 0.5 * Math.cos(Math.PI * p / LIFT);
    }
    if (p <= IMPACT) {
      double s = p - LIFT;
      // At p=24.5 the height is 1 - 0.25 = 0.75; it reaches 0 at IMPACT.
      return 1.0 - s * s;
    }
    double s = (p - IMPACT) / (double) (CYCLE - IMPACT);
    // s runs 0..1 across the last 7 ticks. sin is 0 at both ends, so the height is zero at impact
    // and again at the wrap back to the lift.
    return REBOUND * Math.sin(Math.PI * s) * Math.exp(-2 * s);
  }

  public static int next(int phase) {
    // Expects a phase in 0..CYCLE-1; a negative input stays negative.
    return (phase + 1) % CYCLE;
  }

  /** Shake offset in model pixels after impact, decaying exponentially; zero before impact. */
  public static double jitter(double phase) {
    double p = wrap(phase);
    if (p < IMPACT) {
      return 0.0;
    }
    double s = p - IMPACT;
    // The decay constant of 1.5 ticks leaves roughly e^-4.7 of the amplitude by the end of the
    // cycle. That is 12 full oscillations over the 7 post-impact ticks.
    return JITTER_PX * Math.exp(-s / 1.5) * Math.sin(2 * Math.PI * SHAKES * s / (CYCLE - IMPACT));
  }
}
