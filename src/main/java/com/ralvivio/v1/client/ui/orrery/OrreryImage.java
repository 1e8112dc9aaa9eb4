package com.ralvivio.v1.client.ui.orrery;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Texture drawing helpers for the orrery. */
public final class OrreryImage {

  private OrreryImage() {}

  /**
   * Draw {@code texture} into the rectangle at ({@code x}, {@code y}) of the given size, tinted by
   * {@code argb} where 0xFFFFFFFF leaves it alone. {@code texSize} is its square edge in texels.
   */
  public static void blit(
      GuiGraphicsExtractor g, Identifier texture, int texSize, int x, int y, int w, int h, int argb) {
    // An empty or negative size draws nothing, so callers can pass zero sizes without a special
    // case.
    if (w <= 0 || h <= 0) return;
    // The whole square texture is stretched into w by h with UV origin at 0,0.
    g.blit(
        RenderPipelines.GUI_TEXTURED,
        texture,
        x,
        y,
        0.0f,
        0.0f,
        w,
        h,
        texSize,
        texSize,
        texSize,
        texSize,
        argb);
  }

  /** {@link #blit} centred on ({@code cx}, {@code cy}). */
  public static void blitCentred(
      GuiGraphicsExtractor g,
      Identifier texture,
      int texSize,
      double cx,
      double cy,
      double size,
      int argb) {
    // Width and height are rounded once from the size, so the drawn square can be off-centre by up
    // to a pixel from the separately rounded corner.
    final int s = (int) Math.round(size);
    blit(
        g,
        texture,
        texSize,
        (int) Math.round(cx - size / 2.0),
        (int) Math.round(cy - size / 2.0),
        s,
        s,
        argb);
  }
}
