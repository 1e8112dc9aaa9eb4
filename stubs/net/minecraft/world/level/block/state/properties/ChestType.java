/** Stand-in for Minecraft's ChestType (not the real class): which part of a chest a block is. */
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

/**
 * Values for the ChestType block state property.
 */
public enum ChestType implements StringRepresentable {
    SINGLE, LEFT, RIGHT;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
