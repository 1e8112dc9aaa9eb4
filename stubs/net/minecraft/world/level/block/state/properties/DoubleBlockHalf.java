/** Stand-in for Minecraft's DoubleBlockHalf (not the real class): the two halves of a two-block-tall block. */
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

/**
 * Values for the DoubleBlockHalf block state property.
 */
public enum DoubleBlockHalf implements StringRepresentable {
    UPPER, LOWER;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
