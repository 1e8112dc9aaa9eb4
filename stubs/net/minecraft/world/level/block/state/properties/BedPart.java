/** Stand-in for Minecraft's BedPart (not the real class): the two parts of a bed. */
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

/**
 * Values for the BedPart block state property.
 */
public enum BedPart implements StringRepresentable {
    HEAD, FOOT;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
