package com.ralvivio.v1.client.limitless;

import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.limitless.LimitlessState;
import com.ralvivio.v1.limitless.SukunaDismantlePatterns;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Picks the Dismantle pattern while a charge is held: scrolling during the charge moves the pick,
 * and the release carries whichever pattern is shown. The status line shows the pick and its cost.
 */
public final class DismantlePatternPicker {
  /** The default pick. */
  private static int pattern = 0;
  private static boolean charging;

  private DismantlePatternPicker() {
  }

  /** A charge began: start again from the default pick. */
  public static void beginCharge() {
    charging = true;
    pattern = 0;
  }

  /** The charge ended: back to the default pick. */
  public static void reset() {
    charging = false;
    pattern = 0;
  }

  /**
   * Claims a scroll tick for the pick while charging; false when it should mean something else (no charge,
   * Shift held, a screen open, no player, or not the Dismantle ability).
   */
  public static boolean onScroll(double scrollY) {
    Minecraft client = Minecraft.getInstance();
    if (!charging || client.hasShiftDown() || client.gui.screen() != null || client.player == null) {
      return false;
    }
    LimitlessState state = client.player.getAttachedOrElse(OukaAttachments.LIMITLESS, LimitlessState.UNCHOSEN);
    // Only character 2 with ability 0 takes the scroll; any other pick lets the scroll through.
    if (state.character() != 2 || state.ability() != 0) {
      return false;
    }
    int maximum = SukunaDismantlePatterns.maximumPatternFor(state.selected());
    // Scrolling starts from the clamped pick so an out-of-range stored value never carries
    // further.
    pattern = SukunaDismantlePatterns.scrolledPattern(currentPattern(state.selected()), scrollY, maximum);
    client.player.sendOverlayMessage(Component.literal(status(state.selected())));
    return true;
  }

  /**
   * The argument the release should carry: the current pick while charging, else 0. Either way the
   * pick resets, so a fresh charge never inherits the last one.
   */
  public static int releaseArgument(int selected) {
    // Outside a charge the pick still resets and the release carries 0.
    if (!charging) {
      pattern = 0;
      return 0;
    }
    int argument = currentPattern(selected);
    charging = false;
    pattern = 0;
    return argument;
  }

  /** The currently-picked pattern, clamped for the selection. */
  public static int currentPattern(int selected) {
    // Selection 4 is the maximum-output case, which changes the allowed range of patterns.
    return SukunaDismantlePatterns.clampPattern(pattern, selected == 4);
  }

  /** The status line: the pattern's name and its cost in cursed energy. */
  private static String status(int selected) {
    boolean maximum = selected == 4;
    int current = currentPattern(selected);
    // Cost is cast to int, so a fractional cost shows truncated.
    return (maximum ? "Maximum Output • " : "")
      + "Dismantle " + SukunaDismantlePatterns.dismantlePatternName(current)
      + " — Cost: " + (int) SukunaDismantlePatterns.dismantlePatternCost(current, maximum) + "% CE";
  }
}
