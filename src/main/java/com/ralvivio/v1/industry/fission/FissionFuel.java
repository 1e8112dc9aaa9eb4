package com.ralvivio.v1.industry.fission;

import com.ralvivio.v1.common.registry.OukaItems;

import net.minecraft.world.item.ItemStack;

/**
 * Fuel rod valuation: the energy each kind of fuel rod item holds.
 */
public final class FissionFuel {

  /** Joules per uranium fuel rod. */
  public static final long URANIUM_ROD = 2400000000L;
  /** Joules per thorium fuel rod: two thirds of a uranium rod. */
  public static final long THORIUM_ROD = URANIUM_ROD * 2 / 3;

  /** Auto-refuel tops the core back up once its fuel falls below this, joules. */
  public static final long REFUEL_BELOW = 120_000_000L;

  private FissionFuel() {
  }

  /** Energy in one item of {@code stack}, 0 for anything that isn't a rod. */
  public static long joules(ItemStack stack) {
    // A stack counts as fuel only when it is one of the two rod items; everything else is worth
    // zero joules.
    if (stack.is(OukaItems.URANIUM_FUEL_ROD)) {
      return URANIUM_ROD;
    }
    if (stack.is(OukaItems.THORIUM_FUEL_ROD)) {
      return THORIUM_ROD;
    }
    return 0;
  }

  public static boolean isFuel(ItemStack stack) {
    // Fuel means exactly "has a positive energy value", so adding a rod kind to joules also makes
    // it loadable.
    return joules(stack) > 0;
  }
}
