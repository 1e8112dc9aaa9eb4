package com.ralvivio.v1.client.ui.orrery;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The graphite chrome the Orrery machine pages are built from: one panel surface and one recessed well, for
 * slots, fills and data glyphs.
 *
 * <p>Geometry comes from here and stays out of the pages, so an edit of the panel, the well or the slot recess
 * lands on every machine at once.
 */
public final class MachineChrome
{
    /** Panel corner radius. */
    public static final int RADIUS_PANEL = 14;

    /** Data-well corner radius. */
    public static final int RADIUS_WELL = 4;

    /** The panel fill, ARGB. */
    public static final int PANEL_FILL = 0x8C0E1016;

    /** The panel's top-light rule. */
    private static final int PANEL_TOP_LIGHT = 0x40FFFFFF;

    /** The data-well fill, and its edge. */
    private static final int WELL = 0x1AFFFFFF;

    /**
     * The edge is the same colour on both sides of the rim, unlike the panel's light top and dark
     * bottom.
     */
    private static final int WELL_EDGE = 0x29FFFFFF;

    /** Modal dimmer. */
    public static final int DIM = 0x73000000;

    private MachineChrome()
    {
    }

    /** The graphite panel at {@code (x0, y0)}, {@code w} by {@code h}, with a faint top-light. */
    public static void panel(GuiGraphicsExtractor graphics, int x0, int y0, int w, int h, double fade)
    {
        // Every colour is passed through scaleAlpha with the fade, so the whole panel fades as
        // one.
        Squircle.fill(graphics, x0, y0, x0 + w, y0 + h, RADIUS_PANEL, GlassPanel.scaleAlpha(PANEL_FILL, fade));
        Squircle.rim(graphics, x0, y0, x0 + w, y0 + h, RADIUS_PANEL,
            GlassPanel.scaleAlpha(0x59FFFFFF, fade),
            GlassPanel.scaleAlpha(0x14000000, fade));

        // Top-light: a one-pixel rule along the top edge, between the corners.
        graphics.fill(x0 + RADIUS_PANEL, y0, x0 + w - RADIUS_PANEL, y0 + 1,
            GlassPanel.scaleAlpha(PANEL_TOP_LIGHT, fade));
    }

    /** A recessed data well. */
    public static void well(
        GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, double fade)
    {
        Squircle.fill(graphics, x0, y0, x1, y1, RADIUS_WELL, GlassPanel.scaleAlpha(WELL, fade));
        Squircle.rim(graphics, x0, y0, x1, y1, RADIUS_WELL,
            GlassPanel.scaleAlpha(WELL_EDGE, fade), GlassPanel.scaleAlpha(WELL_EDGE, fade));
    }

    /**
     * The recess around a 16-px item slot at the given origin: a well one pixel larger on each side.
     */
    public static void slotWell(GuiGraphicsExtractor graphics, int slotX, int slotY, double fade)
    {
        // A 16 px slot plus one pixel each side gives an 18x18 well starting one pixel up and left
        // of the slot.
        well(graphics, slotX - 1, slotY - 1, slotX + 16 + 1, slotY + 16 + 1, fade);
    }
}
