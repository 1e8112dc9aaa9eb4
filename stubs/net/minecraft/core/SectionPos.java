/** Stand-in for Minecraft's SectionPos (not the real class): 16-block section coordinates. */
package net.minecraft.core;

/** Section maths. */
public final class SectionPos {
    private SectionPos() {
    }

    /** The section index of a block coordinate. */
    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    /** The section index of a block coordinate. */
    public static int blockToSectionCoord(double block) {
        return (int) Math.floor(block) >> 4;
    }
}
