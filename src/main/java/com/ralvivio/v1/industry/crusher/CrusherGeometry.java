package com.ralvivio.v1.industry.crusher;

/**
 * Fixed geometry of the hydraulic crusher, in block units unless noted.
 */
public final class CrusherGeometry {

  /** Stamp stroke length in pixels. */
  public static final float STROKE_PX = 7f;
  /** Stamp-face height at the anvil (7 px). */
  public static final double ANVIL_TOP = 7f / 16f;
  /** Valve position relative to the machine center: forward and sideways offsets. */
  public static final double VALVE_FORWARD = 3.3 / 16;
  /**
   * Example: 5.5/16 is about 0.344 block to the side of the machine center.
   */
  public static final double VALVE_SIDE = 5.5 / 16;
  /** Valve height. */
  public static final double VALVE_HEIGHT = 30.6 / 16;

  private CrusherGeometry() {}
}
