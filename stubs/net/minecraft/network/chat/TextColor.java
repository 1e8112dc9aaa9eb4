/** Stand-in for Minecraft's TextColor (not the real class): an RGB text colour. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An RGB colour (alpha ignored). */
public record TextColor(int value) {
    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb & 0xFFFFFF);
    }

    /** The colour of a chat colour, or null for a format. */
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.getColor() == null ? null : new TextColor(format.getColor());
    }

    /** "#RRGGBB". */
    public String serialize() {
        // Never names colours, unlike Minecraft's serialize.
        return String.format("#%06X", value);
    }
}
