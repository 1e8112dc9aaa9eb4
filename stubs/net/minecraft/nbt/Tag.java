/** Stand-in for Minecraft's Tag (not the real class): one NBT value; numbers, strings, arrays, lists and compounds. */
package net.minecraft.nbt;

import java.util.Optional;

/** An NBT value. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;

    /** The NBT type id. */
    byte getId();

    /** A deep copy (immutable values return themselves). */
    Tag copy();

    /** The number held, if this is a numeric tag. */
    default Optional<Number> asNumber() {
        return Optional.empty();
    }

    /** The text held, if this is a string tag. */
    default Optional<String> asString() {
        return Optional.empty();
    }

    /** This as a compound, if it is one. */
    default Optional<CompoundTag> asCompound() {
        return Optional.empty();
    }

    /** This as a list, if it is one. */
    default Optional<ListTag> asList() {
        return Optional.empty();
    }
}
