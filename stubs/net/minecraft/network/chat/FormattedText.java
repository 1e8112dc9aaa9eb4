/** Stand-in for Minecraft's FormattedText (not the real class): a piece of text that can give its plain string. */
package net.minecraft.network.chat;

import java.util.List;

/** Text with a plain-string form. */
public interface FormattedText {
    /** Empty text. */
    FormattedText EMPTY = () -> "";

    /** The plain text. */
    String getString();

    /** Text of a plain string. */
    static FormattedText of(String text) {
        return () -> text;
    }

    /** The parts one after another. */
    static FormattedText composite(FormattedText... parts) {
        return composite(List.of(parts));
    }

    /** The parts one after another. */
    static FormattedText composite(List<? extends FormattedText> parts) {
        List<FormattedText> copy = List.copyOf(parts);
        return () -> {
            StringBuilder sb = new StringBuilder();
            copy.forEach(p -> sb.append(p.getString()));
            return sb.toString();
        };
    }
}
