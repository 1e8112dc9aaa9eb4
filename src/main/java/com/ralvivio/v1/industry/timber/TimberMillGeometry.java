package com.ralvivio.v1.industry.timber;

// Model-space positions (in pixels) and spin rates of the timber mill's moving parts.
public final class TimberMillGeometry {
  private TimberMillGeometry() {}

  /**
   * Pixels per block, as in Minecraft models.
   */
  public static final double PX = 16.0;

  public static final double SAW_X = 0.0;
  public static final double SAW_Y = 16.0;
  public static final double SAW_Z = -21.0;
  public static final double SAW_R = 11.0;
  /**
   * At 40 degrees per tick the saw turns once every 9 ticks before overclock speed.
   */
  public static final double SAW_DEGREES_PER_TICK = 40.0;

  public static final double DRUM_Y = 12.0;
  public static final double DRUM_Z = 7.0;
  /**
   * At 12 degrees per tick the drum turns once every 30 ticks before overclock speed.
   */
  public static final double DRUM_DEGREES_PER_TICK = 12.0;

  // Turret pivot and lens height.
  public static final double TURRET_X = -15.0;
  public static final double TURRET_Z = 15.0;
  public static final double LENS_Y = 28.0;
}
