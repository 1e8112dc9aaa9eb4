/** Stand-in for Minecraft's FloatTag (not the real class): an NBT float. */
package net.minecraft.nbt;

/** An NBT float value. */
public record FloatTag(float value) implements NumericTag {
    /** The tag holding the value. */
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public String toString() {
        // Prints no f suffix, unlike Minecraft's text form.
        return String.valueOf(value);
    }
}
