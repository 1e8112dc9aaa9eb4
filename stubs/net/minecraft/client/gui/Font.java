/** Stand-in for Minecraft's Font (not the real class): a fixed-width font: every character is 6 units wide and lines are 9 high; widths and line splits are computed from the text. */
package net.minecraft.client.gui;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

/** Measures and wraps text with a fixed advance per character. */
public class Font {
    /** Advance of one character, in GUI units. */
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        // Every code point is 6 units wide here; Minecraft takes each character's width from its
        // glyph.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest prefix of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int cps = text.codePointCount(0, text.length());
        return chars >= cps ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        String s = text.getString();
        String cut = plainSubstrByWidth(s, maxWidth);
        return cut.length() == s.length() ? text : FormattedText.of(cut);
    }

    /** Wraps the text at spaces (or mid-word when a word is too long) into lines no wider than maxWidth. */
    public List<String> splitToStrings(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                int needed = line.length() == 0 ? word.length() : line.length() + 1 + word.length();
                if (needed > perLine && line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : splitToStrings(text.getString(), maxWidth)) {
            out.add(Language.getInstance().getVisualOrder(FormattedText.of(line)));
        }
        return out;
    }

    /** How text is layered against the world. */
    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
