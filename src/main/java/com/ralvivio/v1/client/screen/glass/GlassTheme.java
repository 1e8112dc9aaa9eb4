package com.ralvivio.v1.client.screen.glass;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The shared colours of the frosted-glass widgets, and the helpers that draw
 * their panels, glass plates, recessed wells and hairlines.
 */
public final class GlassTheme {
    /** The panel body's frost. */
    public static final int FILL = 0xBF0F0F14;

    /** The brighter specular edge. */
    public static final int SPECULAR_LIT = 0x59FFFFFF;

    /** The dimmer specular edge. */
    public static final int SPECULAR_SHADE = 0x1FFFFFFF;

    /** A recessed control's well. */
    public static final int WELL = 0x59000000;

    /** A button at rest. */
    public static final int BUTTON = 0x1FFFFFFF;

    /** A button under the cursor. */
    public static final int BUTTON_HOVER = 0x33FFFFFF;

    /** The selected row or segment. */
    public static final int SELECTED = 0x40FFFFFF;

    /** A disabled button. */
    public static final int BUTTON_DISABLED = 0x0AFFFFFF;

    /** Primary text. */
    public static final int TEXT = 0xFFF5F5F7;

    /** Secondary text. */
    public static final int TEXT_DIM = 0xFFA1A1AA;

    /** Disabled text. */
    public static final int TEXT_DISABLED = 0xFF5C5C66;

    /** One hairline's colour: 1px dividers. */
    public static final int HAIRLINE = 0x26FFFFFF;

    /** A slider knob while hovered, focused or dragged. */
    public static final int KNOB = 0xFFF5F5F7;

    /** The slider's value fill. */
    public static final int ACCENT = 0xE6FF7FA8;

    /** Healthy state. */
    public static final int GOOD = 0xFF7DFFB0;

    /** Degraded state. */
    public static final int WARN = 0xFFFFC857;

    /** Failing state. */
    public static final int BAD = 0xFFFF6B7A;

    private GlassTheme() {
    }

    /** A panel body in the frost fill. */
    public static void panel(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1) {
        // Panels are glass plates in the panel frost.
        glass(graphics, x0, y0, x1, y1, FILL);
    }

    public static void glass(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int fill) {
        // Below 3px a side there is no interior for a rim, so the rectangle is filled flat.
        if (x1 - x0 < 3 || y1 - y0 < 3) {
            graphics.fill(x0, y0, x1, y1, fill);
            return;
        }
        // The fill leaves out the four corner pixels, giving the plate clipped corners.
        graphics.fill(x0 + 1, y0, x1 - 1, y1, fill);
        graphics.fill(x0, y0 + 1, x0 + 1, y1 - 1, fill);
        graphics.fill(x1 - 1, y0 + 1, x1, y1 - 1, fill);
        // Lit on top and left, shaded on bottom and right; well passes them reversed to look
        // sunken.
        specular(graphics, x0, y0, x1, y1, SPECULAR_LIT, SPECULAR_SHADE);
    }

    public static void specular(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int lit, int shade) {
        // Each edge stops one pixel short of the corners, matching the clipped corners of the
        // fill.
        graphics.fill(x0 + 1, y0, x1 - 1, y0 + 1, lit);
        graphics.fill(x0, y0 + 1, x0 + 1, y1 - 1, lit);
        graphics.fill(x0 + 1, y1 - 1, x1 - 1, y1, shade);
        graphics.fill(x1 - 1, y0 + 1, x1, y1 - 1, shade);
    }

    /** An inset well with the reversed gradient: lit at the bottom, shaded at the top. */
    public static void well(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1) {
        if (x1 - x0 < 3 || y1 - y0 < 3) {
            graphics.fill(x0, y0, x1, y1, WELL);
            return;
        }
        graphics.fill(x0 + 1, y0, x1 - 1, y1, WELL);
        graphics.fill(x0, y0 + 1, x0 + 1, y1 - 1, WELL);
        graphics.fill(x1 - 1, y0 + 1, x1, y1 - 1, WELL);
        specular(graphics, x0, y0, x1, y1, SPECULAR_SHADE, SPECULAR_LIT);
    }

    public static void hairline(GuiGraphicsExtractor graphics, int x0, int x1, int y) {
        graphics.fill(x0, y, x1, y + 1, HAIRLINE);
    }
}
