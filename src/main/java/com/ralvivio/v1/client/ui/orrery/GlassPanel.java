package com.ralvivio.v1.client.ui.orrery;

import com.ralvivio.v1.OukaMod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * The panel substrate shared by full-panel pages: a stacked drop shadow, a
 * translucent glass body with a sheen gradient, a rim and a catchlight, plus
 * the scaled text and metallic-number helpers.
 */
public final class GlassPanel
{
    /** The shadow silhouette texture, stretched under each panel. */
    public static final Identifier SHADOW = OukaMod.id("textures/gui/sun_v2/shadow.png");
    public static final int SHADOW_SIZE = 128;

    /** Body base: dark 16181E, translucent. */
    public static final int BASE = 0x7516181E; // NOSONAR: ARGB constants, not RGB
    /** Body sheen gradient: white, strongest at the top, faintest in the middle. */
    public static final int[] SHEEN = {0x1AFFFFFF, 0x03FFFFFF, 0x0AFFFFFF}; // NOSONAR: ARGB constants, not RGB
    public static final float[] SHEEN_AT = {0.0F, 0.5F, 1.0F};

    /** Rim: white, stronger when lit, faint when shaded. */
    public static final int RIM_LIT = 0x8CFFFFFF; // NOSONAR: ARGB constants, not RGB
    public static final int RIM_SHADE = 0x0AFFFFFF; // NOSONAR: ARGB constants, not RGB
    /** The one-pixel white catchlight. */
    public static final int CATCHLIGHT = 0x59FFFFFF; // NOSONAR: ARGB constants, not RGB

    /** Hero drop shadow: translucent black. */
    public static final int HERO_SHADOW = 0x73000000; // NOSONAR: ARGB constants, not RGB
    /** The hero metal bands: white top, light grey middle, darker grey bottom. */
    public static final int HERO_TOP = 0xFFFFFFFF; // NOSONAR: ARGB constants, not RGB
    public static final int HERO_MID = 0xFFE4E4E7; // NOSONAR: ARGB constants, not RGB
    public static final int HERO_BOTTOM = 0xFFA1A1AA; // NOSONAR: ARGB constants, not RGB

    /** Pixels per em for the Minecraft font. */
    public static final double FONT_EM = 9.0;

    private GlassPanel()
    {
    }

    /**
     * The three stacked shadow tiers under a panel: tight dark edge, contact body,
     * soft far spread. The caller owns any lift translate; every coordinate arrives
     * already in pixels and every tier scales with the panel's design-pixel scale
     * {@code s}.
     */
    public static void shadows(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, double s, double f)
    {
        // The tiers grow in drop and blur: tight edge, contact body and far spread, each scaled by
        // s and faded by f.
        shadowTier(g, x0, y0, x1, y1, 1 * s, 2 * s, 0.65, f);
        shadowTier(g, x0, y0, x1, y1, 12 * s, 24 * s, 0.55, f);
        shadowTier(g, x0, y0, x1, y1, 32 * s, 48 * s, 0.75, f);
    }

    private static void shadowTier(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1,
                                   double dy, double blur, double alpha, double f)
    {
        // The shadow quad is padded by the blur on every side and shifted down by dy, so the soft
        // edge spreads past the panel.
        int pad = (int) Math.round(blur);
        int argb = OrreryTheme.withOpacity(0xFF000000, (int) Math.round(alpha * f * 255.0));
        OrreryImage.blit(g, SHADOW, SHADOW_SIZE,
                         x0 - pad, y0 + (int) Math.round(dy) - pad, x1 - x0 + 2 * pad, y1 - y0 + 2 * pad, argb);
    }

    /** The glass body: base wash, the sheen gradient from top to bottom, rim and catchlight. */
    public static void body(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int radius, double f)
    {
        Squircle.fill(g, x0, y0, x1, y1, radius, scaleAlpha(BASE, f));
        gradientRows(g, x0, y0, x1, y1, radius, y0, SHEEN, SHEEN_AT, y0, y1, f);
        Squircle.rim(g, x0, y0, x1, y1, radius, scaleAlpha(RIM_LIT, f), scaleAlpha(RIM_SHADE, f));
        Squircle.catchlight(g, x0, y0, x1, y1, radius, scaleAlpha(CATCHLIGHT, f));
    }

    /**
     * Vertical gradient over a rounded panel: the same squircle inset tables as
     * {@link Squircle}, colour sampled at each row's centre from a multi-stop
     * gradient over {@code [gradTop, gradBottom]} and faded by {@code f}.
     * Rows above {@code yStart} are not drawn.
     */
    public static void gradientRows(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int radius,
                                    int yStart, int[] stops, float[] at, int gradTop, int gradBottom, double f)
    {
        int w = x1 - x0;
        int h = y1 - y0;
        if (w <= 0 || h <= 0) return;
        {
            // The radius is clamped to half the shorter side and to 256, which keeps the inset
            // table lookup in range.
            int r = Math.clamp(radius, 0, Math.min(Math.min(w / 2, h / 2), 256));
            int[] ins = r > 0 ? SquircleTable.insets(r) : null;
            int span = Math.max(1, gradBottom - gradTop);
            for (int y = Math.max(yStart, y0); y < y1; y++)
            {
                int inset = 0;
                if (ins != null)
                {
                    int j = y - y0;
                    // jb counts rows from the bottom edge so the lower corners mirror the top
                    // ones.
                    int jb = y1 - 1 - y;
                    if (j < r) inset = ins[j];
                    else if (jb < r) inset = ins[jb];
                }
                // Sampled at the row centre; span is at least 1, so an empty gradient range cannot
                // divide by zero.
                double p = (y + 0.5 - gradTop) / span;
                int colour = scaleAlpha(sample(stops, at, p), f);
                // Fully transparent rows are not filled.
                if (colour != 0) g.fill(x0 + inset, y, x1 - inset, y + 1, colour);
            }
        }
    }

    /** Stop sample at position {@code p} in {@code [0, 1]}: straight-alpha mix of the bracketing stops. */
    public static int sample(int[] stops, float[] at, double p)
    {
        double q = Math.clamp(p, 0.0, 1.0);
        int i = 0;
        while (i < at.length - 2 && q > at[i + 1]) i++;
        double span = at[i + 1] - at[i];
        // Two stops at the same position give span zero, which yields the lower stop instead of a
        // division by zero.
        double t = span <= 0 ? 0.0 : Math.clamp((q - at[i]) / span, 0.0, 1.0);
        return lerp(stops[i], stops[i + 1], t);
    }

    /** Straight-alpha linear mix of two ARGB colours. */
    public static int lerp(int c0, int c1, double t)
    {
        int out = 0;
        // Each channel is mixed on its own in straight alpha, with no premultiplication; rounding
        // keeps it within 0..255.
        out |= (int) Math.round(channel(c0, 24) + (channel(c1, 24) - channel(c0, 24)) * t) << 24;
        out |= (int) Math.round(channel(c0, 16) + (channel(c1, 16) - channel(c0, 16)) * t) << 16;
        out |= (int) Math.round(channel(c0, 8) + (channel(c1, 8) - channel(c0, 8)) * t) << 8;
        out |= (int) Math.round(channel(c0, 0) + (channel(c1, 0) - channel(c0, 0)) * t);
        return out;
    }

    /** Opacity {@code f} applied to an ARGB colour's alpha. */
    public static int scaleAlpha(int argb, double f)
    {
        // Only alpha is scaled and f is clamped to 0..1, so RGB is left as is and the result never
        // exceeds the original alpha.
        int a = (int) Math.round(((argb >>> 24) & 0xff) * Math.clamp(f, 0.0, 1.0));
        return (a << 24) | (argb & 0xffffff);
    }

    /**
     * A pill: squircle fill then catchlight.
     */
    public static void pill(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int radius, int fill, int light)
    {
        Squircle.fill(g, x0, y0, x1, y1, radius, fill);
        Squircle.catchlight(g, x0, y0, x1, y1, radius, light);
    }

    // The fitted-label cache: bounded, flushed whole at the cap so it can never grow without limit.
    private static final Map<String, String> FITTED = new HashMap<>();

    /**
     * {@code s} rendered at most {@code maxW} pixels wide: returned unchanged while it
     * fits, else the widest prefix-plus-ellipsis that does.
     */
    public static String fitted(String s, double size, int maxW)
    {
        // Text that already fits returns at once and is never cached.
        if (textWidth(s, size) <= maxW) return s;
        // The key holds the text, the size in thousandths and the width, NUL-separated, so
        // differing sizes get separate entries.
        String key = s + "\0" + Math.round(size * 1000) + "\0" + maxW;
        String out = FITTED.get(key);
        if (out == null)
        {
            // Flushes the whole cache at 512 entries rather than evicting one by one.
            if (FITTED.size() >= 512) FITTED.clear();
            int end = s.length();
            // Stays a lone ellipsis if not even one character fits.
            out = "\u2026";
            while (end > 0)
            {
                // Trailing spaces are stripped before the ellipsis so it follows the last visible
                // glyph.
                String c = s.substring(0, end).stripTrailing() + "\u2026";
                if (textWidth(c, size) <= maxW)
                {
                    out = c;
                    break;
                }
                end--;
            }
            FITTED.put(key, out);
        }
        return out;
    }

    /**
     * Text drawn at glyph size and scaled by {@code size} through the pose matrix.
     */
    public static void text(GuiGraphicsExtractor g, String s, int x, int y, double size, int argb)
    {
        // Empty strings and fully transparent colours skip drawing, including the matrix push.
        if (s.isEmpty() || (argb >>> 24) == 0) return;
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale((float) size);
        g.text(font(), OrreryText.cached(s), 0, 0, argb, false);
        g.pose().popMatrix();
    }

    /**
     * Like {@link #text}, but through the display text variant.
     */
    public static void display(GuiGraphicsExtractor g, String s, int x, int y, double size, int argb)
    {
        if (s.isEmpty() || (argb >>> 24) == 0) return;
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale((float) size);
        g.text(font(), OrreryText.cachedDisplay(s), 0, 0, argb, false);
        g.pose().popMatrix();
    }

    public static int textWidth(String s, double size)
    {
        return Math.round((float) font().width(OrreryText.cached(s)) * (float) size);
    }

    public static Font font()
    {
        return Minecraft.getInstance().font;
    }

    /**
     * The metallic hero number: a drop shadow drawn under the digits, then the digits
     * in three vertical bands (top, middle, bottom colours) clipped by scissor.
     * {@code shadowDy} is the pixel drop of the shadow. Returns the rendered number's
     * width.
     */
    public static int metalNumber(GuiGraphicsExtractor g, String number, int x, int y, int shadowDy, double hs, double f)
    {
        int numberW = Math.round((float) font().width(OrreryText.cachedDisplay(number)) * (float) hs);
        display(g, number, x, y + shadowDy, hs, scaleAlpha(HERO_SHADOW, f));
        // Band splits at half and 0.8 of a 7-pixel cap height, the last band down to the full em.
        int bandA = y + (int) Math.round(7 * hs * 0.5);
        int bandB = y + (int) Math.round(7 * hs * 0.8);
        int bandEnd = y + (int) Math.round(9 * hs);
        // The scissor is widened by 2 px on the left and 4 on the right so glyph edges are not
        // clipped.
        g.enableScissor(x - 2, y, x + numberW + 4, bandA);
        display(g, number, x, y, hs, scaleAlpha(HERO_TOP, f));
        g.disableScissor();
        g.enableScissor(x - 2, bandA, x + numberW + 4, bandB);
        display(g, number, x, y, hs, scaleAlpha(HERO_MID, f));
        g.disableScissor();
        g.enableScissor(x - 2, bandB, x + numberW + 4, bandEnd);
        display(g, number, x, y, hs, scaleAlpha(HERO_BOTTOM, f));
        g.disableScissor();
        return numberW;
    }

    private static int channel(int argb, int shift)
    {
        return (argb >>> shift) & 0xff;
    }
}
