/** Stand-in for Minecraft's Biome (not the real class): a biome's base temperature. */
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/**
 * Biome climate: base temperature, cooled with height above the sea.
 */
public class Biome {
    private final float baseTemperature;

    public Biome(float baseTemperature) {
        this.baseTemperature = baseTemperature;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    /** Temperature at a position: 0.00125 colder per block above sea level + 17. */
    public float getTemperature(BlockPos pos, int seaLevel) {
        int above = pos.getY() - (seaLevel + 17);
        // Cooling is linear here, without the temperature noise the game adds above this height.
        return above > 0 ? baseTemperature - above * 0.00125F : baseTemperature;
    }

    public boolean coldEnoughToSnow(BlockPos pos, int seaLevel) {
        return getTemperature(pos, seaLevel) < 0.15F;
    }
}
