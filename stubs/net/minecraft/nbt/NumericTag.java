/** Stand-in for Minecraft's NumericTag (not the real class): an NBT tag holding one number. */
package net.minecraft.nbt;

import java.util.Optional;

/** A numeric NBT value. */
public interface NumericTag extends Tag {
    /** The value as a Number. */
    Number box();

    @Override
    default Optional<Number> asNumber() {
        return Optional.of(box());
    }
}
