/** Stand-in for Minecraft's ChatFormatting (not the real class): the chat colours and formats with their codes. */
package net.minecraft;

/** A colour (with its RGB value) or a format such as bold. */
public enum ChatFormatting {
    BLACK("black", '0', 0x000000),
    DARK_BLUE("dark_blue", '1', 0x0000AA),
    DARK_GREEN("dark_green", '2', 0x00AA00),
    DARK_AQUA("dark_aqua", '3', 0x00AAAA),
    DARK_RED("dark_red", '4', 0xAA0000),
    DARK_PURPLE("dark_purple", '5', 0xAA00AA),
    GOLD("gold", '6', 0xFFAA00),
    GRAY("gray", '7', 0xAAAAAA),
    DARK_GRAY("dark_gray", '8', 0x555555),
    BLUE("blue", '9', 0x5555FF),
    GREEN("green", 'a', 0x55FF55),
    AQUA("aqua", 'b', 0x55FFFF),
    RED("red", 'c', 0xFF5555),
    LIGHT_PURPLE("light_purple", 'd', 0xFF55FF),
    YELLOW("yellow", 'e', 0xFFFF55),
    WHITE("white", 'f', 0xFFFFFF),
    OBFUSCATED("obfuscated", 'k', null),
    BOLD("bold", 'l', null),
    STRIKETHROUGH("strikethrough", 'm', null),
    UNDERLINE("underline", 'n', null),
    ITALIC("italic", 'o', null),
    RESET("reset", 'r', null);

    private final String name;
    private final char code;
    private final Integer color;

    ChatFormatting(String name, char code, Integer color) {
        this.name = name;
        this.code = code;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public char getChar() {
        return code;
    }

    /** The RGB colour, or null for a format. */
    public Integer getColor() {
        return color;
    }

    public int getId() {
        // RESET gives 21 here, unlike Minecraft, where the id of RESET is -1.
        return ordinal();
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
