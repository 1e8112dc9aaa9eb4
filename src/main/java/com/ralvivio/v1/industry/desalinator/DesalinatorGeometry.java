package com.ralvivio.v1.industry.desalinator;

/**
 * The desalinator's model-space geometry in one place, so the animated parts,
 * the steam stack and the needle mapping share the same numbers.
 *
 * <p>All values are model pixels (16px = 1 block).
 */
public final class DesalinatorGeometry {

  /** One block in model pixels. */
  public static final double PX = 16.0;

  // ---- rotor ----------------------------------------------------------------
  /** Rotor pivot. */
  public static final double ROTOR_Y = 29.0;

  /**
   * The rotor pivot has no X value here.
   */
  public static final double ROTOR_Z = 0.0;
  /** Impeller pivot. */
  public static final double IMPELLER_Y = -9.0;

  // ---- needle pivot ---------------------------------------------------------
  public static final double NEEDLE_X = 15.0;
  public static final double NEEDLE_Y = 27.0;
  public static final double NEEDLE_Z = -19.3;

  /** Needle angle at zero load (degrees). */
  public static final double NEEDLE_REST = -120.0;

  /** Degrees the needle sweeps from zero to full load. */
  public static final double NEEDLE_SWEEP = 240.0;

  // ---- steam stack mouth ----------------------------------------------------
  public static final double STACK_X = -15.5;
  public static final double STACK_Z = 17.5;
  public static final double STACK_TOP = 47.3;

  // ---- spin rates at full load ----------------------------------------------
  public static final double ROTOR_DEGREES_PER_TICK = 30.0;
  public static final double IMPELLER_DEGREES_PER_TICK = 36.0;

  /**
   * Holds constants only; never instantiated.
   */
  private DesalinatorGeometry() {}

  /**
   * Load is clamped to 0..1, so the needle stays within -120 to +120 degrees. Load 0.5 gives 0
   * degrees.
   */
  public static double needleDegrees(double load) {
    return NEEDLE_REST + NEEDLE_SWEEP * Math.clamp(load, 0.0, 1.0);
  }
}
