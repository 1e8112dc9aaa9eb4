/** Stand-in for Minecraft's IntArrayTag (not the real class): an NBT array of int values. */
package net.minecraft.nbt;

import java.util.Arrays;

/** An NBT int array; {@link #getAsArray()} gives the live array. */
public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    /** The held array. */
    public int[] getAsArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof IntArrayTag other && Arrays.equals(data, other.data));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        // Prints plain brackets, unlike Minecraft's text form, which marks int arrays as [I;...].
        return Arrays.toString(data);
    }
}
