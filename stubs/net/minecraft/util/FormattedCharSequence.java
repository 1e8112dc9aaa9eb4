/** Stand-in for Minecraft's FormattedCharSequence (not the real class): styled characters handed one by one to a sink. */
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A sequence of styled code points. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** An empty sequence. */
    FormattedCharSequence EMPTY = sink -> true;

    /** Hands each code point to the sink in order; false when the sink stopped early. */
    boolean accept(FormattedCharSink sink);

    /** The plain text of the sequence. */
    default String text() {
        StringBuilder sb = new StringBuilder();
        accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    /** The code points of a text, all in one style. */
    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            int index = 0;
            for (int i = 0; i < text.length();) {
                int cp = text.codePointAt(i);
                if (!sink.accept(index++, style, cp)) {
                    return false;
                }
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    /** The parts one after another. */
    static FormattedCharSequence composite(FormattedCharSequence... parts) {
        return sink -> {
            for (FormattedCharSequence part : parts) {
                if (!part.accept(sink)) {
                    return false;
                }
            }
            return true;
        };
    }
}
