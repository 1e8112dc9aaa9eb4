/** Stand-in for Minecraft's LongTag (not the real class): an NBT long. */
package net.minecraft.nbt;

/** An NBT long value. */
public record LongTag(long value) implements NumericTag {
    /** The tag holding the value. */
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        // Prints no L suffix, unlike Minecraft's text form.
        return String.valueOf(value);
    }
}
