package com.ralvivio.v1.industry.fission;

/**
 * Shared fission-core geometry in model space (pixels), read by the block
 * entity's effects and by the renderer.
 */
public final class FissionGeometry {

  public static final double PX = 16.0;

  // ── Control rods ──
  public static final double ROD_TRAVEL = 20.0;

  // ── Temperature gauge ──
  /** The dial face's centre. */
  public static final double NEEDLE_X = 16.0;
  public static final double NEEDLE_Y = 14.5;
  public static final double NEEDLE_Z = -39.72;
  /** Needle sweep: GAUGE_MIN..GAUGE_MAX maps REST..REST+SWEEP degrees. */
  public static final double NEEDLE_REST = -120.0;
  public static final double NEEDLE_SWEEP = 240.0;
  /** Temperature range shown on the gauge, °C. */
  public static final double GAUGE_MIN = 30.0;
  public static final double GAUGE_MAX = 900.0;

  /** Lamp spin while alarming, degrees per tick. */
  public static final double LAMP_DEGREES_PER_TICK = 18.0;

  /** Coolant wheel spin, degrees per tick at full flow. */
  public static final double WHEEL_DEGREES_PER_TICK = 9.0;

  /** Rod withdrawal change per tick in normal operation. */
  public static final float RODS_MOVE_PER_TICK = 0.02f;
  /** Rod drop per tick on a SCRAM. */
  public static final float RODS_DROP_PER_TICK = 0.25f;

  // ── Alarm lamp ──
  public static final double LAMP_X = 20.5;
  public static final double LAMP_Y = 68.0;
  public static final double LAMP_Z = -20.5;

  // ── Coolant wheel ──
  public static final double WHEEL_X = -31.8;
  public static final double WHEEL_Y = 14.4;
  public static final double WHEEL_Z = -39.0;

  // ── Steam stack mouth ──
  public static final double STACK_X = 33.0;
  public static final double STACK_Y = 79.5;
  public static final double STACK_Z = 33.0;

  // ── Pool and vessel ──
  public static final double POOL_FLOOR = 8.0;
  public static final double POOL_SURFACE = 61.0;
  public static final double VESSEL_INNER = 28.5;
  public static final double WINDOW_LO = 30.2;
  public static final double WINDOW_HI = 48.0;

  // ── Fuel assemblies ──
  public static final double ASSEMBLY_PITCH = 12.0;
  public static final double ASSEMBLY_HALF = 3.0;
  public static final double ASSEMBLY_TOP = 34.0;

  private FissionGeometry() {
  }

  /** Needle rotation (degrees) for a core temperature in °C. */
  public static double needleDegrees(double celsius) {
    // Clamped so temperatures outside 30..900 °C pin the needle at the ends. Example: 465 °C gives
    // t = 0.5 and the needle points at 0°.
    double t = Math.clamp((celsius - GAUGE_MIN) / (GAUGE_MAX - GAUGE_MIN), 0.0, 1.0);
    // Needle goes from -120° at GAUGE_MIN to +120° at GAUGE_MAX.
    return NEEDLE_REST + NEEDLE_SWEEP * t;
  }
}
