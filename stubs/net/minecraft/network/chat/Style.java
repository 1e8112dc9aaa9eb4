/** Stand-in for Minecraft's Style (not the real class): colour, formats and font of text, immutable. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Text style; each with-method returns a changed copy. */
public final class Style {
    /** No style. */
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null);

    /**
     * Only colour, five on/off formats and font are kept. Minecraft's Style also carries click and
     * hover events and insertion text, which have no field or with-method here.
     */
    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final FontDescription font;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
            Boolean obfuscated, FontDescription font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.font = font;
    }

    public TextColor getColor() {
        return color;
    }

    public FontDescription getFont() {
        return font == null ? FontDescription.DEFAULT : font;
    }

    public boolean isEmpty() {
        return this.equals(EMPTY);
    }

    public Style withColor(TextColor newColor) {
        return new Style(newColor, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(format == null ? null : TextColor.fromLegacyFormat(format));
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(Boolean value) {
        return new Style(color, value, italic, underlined, strikethrough, obfuscated, font);
    }

    public Style withItalic(Boolean value) {
        return new Style(color, bold, value, underlined, strikethrough, obfuscated, font);
    }

    public Style withUnderlined(Boolean value) {
        return new Style(color, bold, italic, value, strikethrough, obfuscated, font);
    }

    public Style withStrikethrough(Boolean value) {
        return new Style(color, bold, italic, underlined, value, obfuscated, font);
    }

    public Style withObfuscated(Boolean value) {
        return new Style(color, bold, italic, underlined, strikethrough, value, font);
    }

    public Style withFont(FontDescription value) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, value);
    }

    /** This style with a colour or format applied (reset clears everything). */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case OBFUSCATED -> withObfuscated(true);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }

    /** This style with each format applied in order. */
    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) {
            s = s.applyFormat(f);
        }
        return s;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Style s && java.util.Objects.equals(color, s.color)
                && java.util.Objects.equals(bold, s.bold) && java.util.Objects.equals(italic, s.italic)
                && java.util.Objects.equals(underlined, s.underlined)
                && java.util.Objects.equals(strikethrough, s.strikethrough)
                && java.util.Objects.equals(obfuscated, s.obfuscated) && java.util.Objects.equals(font, s.font));
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", font=" + font + "}";
    }
}
