/** Stand-in for Minecraft's ByteArrayTag (not the real class): an NBT array of byte values. */
package net.minecraft.nbt;

import java.util.Arrays;

/** An NBT byte array; {@link #getAsArray()} gives the live array. */
public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    /** The held array. */
    public byte[] getAsArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ByteArrayTag other && Arrays.equals(data, other.data));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        // Prints plain brackets, unlike Minecraft's text form, which marks byte arrays as [B;...].
        return Arrays.toString(data);
    }
}
