/** Stand-in for Minecraft's IntTag (not the real class): an NBT int. */
package net.minecraft.nbt;

/** An NBT int value. */
public record IntTag(int value) implements NumericTag {
    /** The tag holding the value. */
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
