package com.ralvivio.v1.client.screen;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text helpers for screens: line-wrapping and width queries over the font
 * metric. {@link #draw} wraps to whatever width the caller measured.
 */
public final class ScreenText {

    private static final FormattedText ELLIPSIS = FormattedText.of("…");

    private ScreenText() {
    }

    /** A component as wrapped lines, at most {@code maxWidth} px wide. */
    public static List<FormattedCharSequence> lines(Font font, Component text, int maxWidth) {
        // An empty component gives no lines at all, so draw returns y unchanged and takes no
        // vertical space.
        if (text.getString().isEmpty()) {
            return List.of(); // nothing to draw
        }
        // The width is raised to at least 1 so a zero or negative width still splits instead of
        // being handed to the font as is.
        return font.split(text, Math.max(1, maxWidth));
    }

    /** The line count of the <em>tallest</em> rendering among the variants, so
     * a label keyed on live state always reserves room its longest sentence
     * needs — the row below it stays put whatever the state says. */
    public static int lineCount(Font font, int maxWidth, Iterable<? extends Component> variants) {
        // Starts at 1, so an empty variant list, or a list of only empty variants, still reserves
        // one line.
        int lines = 1;
        for (Component variant : variants) {
            lines = Math.max(lines, lines(font, variant, maxWidth).size());
        }
        return lines;
    }

    public static int lineCount(Font font, int maxWidth, Component... variants) {
        return lineCount(font, maxWidth, Arrays.asList(variants));
    }

    /**
     * Draw {@code text} wrapped to {@code maxWidth}, top line at {@code y}.
     * Returns the y just below the last line.
     */
    public static int draw(GuiGraphicsExtractor graphics, Font font, Component text,
                           int x, int y, int maxWidth, int colour) {
        List<FormattedCharSequence> lines = lines(font, text, maxWidth);
        for (int i = 0; i < lines.size(); i++) {
            graphics.text(font, lines.get(i), x, y + i * font.lineHeight, colour);
        }
        // Height is the line count times lineHeight; 3 lines of a 9 px font advance y by 27.
        return y + lines.size() * font.lineHeight;
    }

    /** {@link #draw}, but each line hugs {@code rightEdge}. */
    public static int drawRight(GuiGraphicsExtractor graphics, Font font, Component text,
                                int rightEdge, int y, int maxWidth, int colour) {
        List<FormattedCharSequence> lines = lines(font, text, maxWidth);
        for (int i = 0; i < lines.size(); i++) {
            FormattedCharSequence line = lines.get(i);
            graphics.text(font, line, rightEdge - font.width(line), y + i * font.lineHeight, colour);
        }
        return y + lines.size() * font.lineHeight;
    }

    public static boolean fits(Font font, Component text, int maxWidth) {
        return font.width(text) <= maxWidth;
    }

    /** One line, cut to fit {@code maxWidth} with an ellipsis — for the places
     * a measured caller must not wrap (an inline value, a single line beside
     * another column). */
    public static FormattedCharSequence ellipsize(Font font, Component text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text.getVisualOrderText();
        }
        // Same cut as the single-line fit: the ellipsis width is reserved first and the budget is
        // clamped at 0.
        FormattedText cut = font.substrByWidth(text, Math.max(0, maxWidth - font.width(ELLIPSIS)));
        return Language.getInstance().getVisualOrder(FormattedText.composite(cut, ELLIPSIS));
    }

    /** Whether {@link #ellipsize} cut {@code text}, so a caller can keep the
     * full sentence (a tooltip) for a line it truncated. */
    public static boolean isCut(Font font, Component text, int maxWidth) {
        // Same comparison ellipsize uses, so the two always agree on whether a line was cut.
        return font.width(text) > maxWidth;
    }
}
