/** Stand-in for Minecraft's UVPair (not the real class): a U/V pair and its packing into a long. */
package net.minecraft.client.model.geom.builders;

/** Texture coordinates. */
public record UVPair(float u, float v) {
    /** Packs U (high 32 bits) and V (low 32 bits) as float bits. */
    public static long pack(float u, float v) {
        return ((long) Float.floatToIntBits(u) << 32) | (Float.floatToIntBits(v) & 0xFFFFFFFFL);
    }

    public static float unpackU(long packed) {
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    public static float unpackV(long packed) {
        return Float.intBitsToFloat((int) packed);
    }
}
