/*
 * Draws a two-line stat strip near the bottom-left of the HUD, showing the player's cursed energy
 * and reversed cursed technique as whole numbers. The element is registered last, after other HUD
 * elements, and each call reads the player's attached state afresh, with nothing kept between
 * frames.
 */
package com.ralvivio.v1.client.limitless;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.limitless.LimitlessState;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * The every-frame stat strip: current Cursed Energy and Reversed Cursed Technique.
 *
 * <p>Unchosen players see nothing.
 */
public final class LimitlessHud {

  /**
   * Each label is copied before the value is appended, so the shared constant never collects
   * appended text.
   */
  private static final Component CE_LABEL = Component.translatable("ouka.limitless.hud.ce");
  private static final Component RCT_LABEL = Component.translatable("ouka.limitless.hud.rct");
  private static final int LEFT = 4;
  /**
   * The strip's top sits this far above the bottom; on a 240-high GUI the two lines land at 210
   * and 220.
   */
  private static final int BOTTOM_OFFSET = 30;
  private static final int LINE = 10;
  private static final int CE_COLOUR = 0xFF6FB7FF;
  private static final int RCT_COLOUR = 0xFFFF7AB8;

  private LimitlessHud() {
  }

  public static void init() {
    HudElementRegistry.addLast(OukaMod.id("limitless_hud"), LimitlessHud::extract);
  }

  private static void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.player == null) {
      return;
    }

    LimitlessState state = minecraft.player.getAttachedOrElse(OukaAttachments.LIMITLESS, LimitlessState.UNCHOSEN);
    if (state.character() == 0) {
      return;
    }

    Font font = minecraft.font;
    int top = graphics.guiHeight() - BOTTOM_OFFSET;
    // Both values are rounded to the nearest whole number; the final true argument draws the text
    // with a shadow.
    graphics.text(font, CE_LABEL.copy().append(" " + Math.round(state.cursedEnergy())),
      LEFT, top, CE_COLOUR, true);
    graphics.text(font, RCT_LABEL.copy().append(" " + Math.round(state.reversedCursedTechnique())),
      LEFT, top + LINE, RCT_COLOUR, true);
  }
}
