/** Stand-in for Minecraft's ByteTag (not the real class): an NBT byte. */
package net.minecraft.nbt;

/** An NBT byte value. */
public record ByteTag(byte value) implements NumericTag {
    /** The tag holding the value. */
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        // Prints no b suffix, unlike Minecraft's text form.
        return String.valueOf(value);
    }
}
