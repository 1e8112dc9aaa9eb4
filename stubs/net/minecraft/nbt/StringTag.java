/** Stand-in for Minecraft's StringTag (not the real class): an NBT string. */
package net.minecraft.nbt;

import java.util.Optional;

/** An NBT string value. */
public record StringTag(String value) implements Tag {
    /** The tag holding the text. */
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public Optional<String> asString() {
        return Optional.of(value);
    }

    @Override
    public String toString() {
        // Backslashes stay unescaped here, unlike in the game.
        return "\"" + value.replace("\"", "\\\"") + "\"";
    }
}
