/** Stand-in for Minecraft's DoubleTag (not the real class): an NBT double. */
package net.minecraft.nbt;

/** An NBT double value. */
public record DoubleTag(double value) implements NumericTag {
    /** The tag holding the value. */
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        // Prints no d suffix, unlike Minecraft's text form.
        return String.valueOf(value);
    }
}
