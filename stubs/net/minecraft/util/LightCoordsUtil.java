/** Stand-in for Minecraft's LightCoordsUtil (not the real class): packs block and sky light into one int. */
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;

/** Packed light: block light in bits 4-7, sky light in bits 20-23. */
public final class LightCoordsUtil {
    private LightCoordsUtil() {
    }

    public static int pack(int block, int sky) {
        return (block & 15) << 4 | (sky & 15) << 20;
    }

    public static int block(int packed) {
        return packed >> 4 & 15;
    }

    public static int sky(int packed) {
        return packed >> 20 & 15;
    }

    /** The packed light with another block light. */
    public static int withBlock(int packed, int block) {
        return pack(block, sky(packed));
    }

    /** The brighter of each channel. */
    public static int max(int a, int b) {
        return pack(Math.max(block(a), block(b)), Math.max(sky(a), sky(b)));
    }

    /** The light at a position: block light from the block's own emission, full sky light (no light engine). */
    public static int getLightCoords(BlockAndLightGetter level, BlockPos pos) {
        return pack(level.getLightEmission(pos), 15);
    }
}
