/** Stand-in for Minecraft's ShortTag (not the real class): an NBT short. */
package net.minecraft.nbt;

/** An NBT short value. */
public record ShortTag(short value) implements NumericTag {
    /** The tag holding the value. */
    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    @Override
    public byte getId() {
        return TAG_SHORT;
    }

    @Override
    public ShortTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        // Prints the bare number, without the game's SNBT s suffix.
        return String.valueOf(value);
    }
}
