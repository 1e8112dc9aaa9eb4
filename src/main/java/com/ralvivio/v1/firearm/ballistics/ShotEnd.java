/*
 * Lists the ways a shot trace can end, and looks one up by its ordinal.
 */
package com.ralvivio.v1.firearm.ballistics;

/** How a shot's trace ended. */
public enum ShotEnd {
  FLIES_ON,
  BLOCK,
  ENTITY,
  RANGE,
  RICOCHET,
  UNLOADED,
  FIELD;

  private static final ShotEnd[] VALUES = values();

  public static ShotEnd byOrdinal(int ordinal) {
    // Any ordinal out of bounds, such as -1 or 7 with seven constants, falls back to RANGE.
    return ordinal < 0 || ordinal >= VALUES.length ? RANGE : VALUES[ordinal];
  }
}
