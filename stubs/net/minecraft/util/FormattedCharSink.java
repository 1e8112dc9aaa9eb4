/** Stand-in for Minecraft's FormattedCharSink (not the real class): receives styled code points. */
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Takes one code point; returns false to stop. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
