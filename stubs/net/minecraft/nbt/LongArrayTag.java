/** Stand-in for Minecraft's LongArrayTag (not the real class): an NBT array of long values. */
package net.minecraft.nbt;

import java.util.Arrays;

/** An NBT long array; {@link #getAsArray()} gives the live array. */
public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    /** The held array. */
    public long[] getAsArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof LongArrayTag other && Arrays.equals(data, other.data));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        // Prints plain brackets, unlike Minecraft's text form, which marks long arrays as [L;...].
        return Arrays.toString(data);
    }
}
