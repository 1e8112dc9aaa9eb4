/** Stand-in for Minecraft's BlockAndLightGetter (not the real class): blocks plus light levels. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/**
 * Block reads plus the light at a position.
 */
public interface BlockAndLightGetter extends BlockGetter {
    /** Brightness from sky (full) and block light, 0-15; the stand-in has no light engine beyond emitters. */
    default int getRawBrightness(BlockPos pos, int skyDarken) {
        // Sky counts as 15 everywhere here; Minecraft reads stored sky and block light.
        return Math.max(getLightEmission(pos), 15 - skyDarken);
    }

    default int getMaxLocalRawBrightness(BlockPos pos) {
        return getRawBrightness(pos, 0);
    }
}
