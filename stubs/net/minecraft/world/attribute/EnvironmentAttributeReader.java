/** Stand-in for Minecraft's environment attribute reader (not the real class): attribute values for a level's dimension. */
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Reads environment attributes at a position from the level's dimension.
 */
public class EnvironmentAttributeReader {
    private final Level level;

    public EnvironmentAttributeReader(Level level) {
        this.level = level;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) {
        if (attribute == EnvironmentAttributes.WATER_EVAPORATES) {
            return (T) Boolean.valueOf(level.dimension().equals(Level.NETHER));
        }
        return attribute.defaultValue();
    }
}
