package com.ralvivio.v1.client.screen.glass;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The frosted panel that a glass screen's widgets sit on: its bounds, and the
 * body with its specular edges drawn through {@link GlassTheme}.
 */
public final class GlassPanel {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public GlassPanel(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** A panel of the given size centred in a screen of {@code screenWidth} by {@code screenHeight}. */
    public static GlassPanel centred(int screenWidth, int screenHeight, int width, int height) {
        // The offsets round down. A 201-wide panel on a 320-wide screen sits at x = 59. A panel
        // larger than the screen gets a negative origin.
        return new GlassPanel((screenWidth - width) / 2, (screenHeight - height) / 2, width, height);
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /**
     * This is the exclusive right edge, the same x + width that extract draws to.
     */
    public int right() {
        return x + width;
    }

    /** Draws the frosted body with its specular edges. */
    public void extract(GuiGraphicsExtractor graphics) {
        GlassTheme.panel(graphics, x, y, x + width, y + height);
    }
}
