/** Stand-in for Minecraft's MapColor (not the real class): a block's colour on maps. */
package net.minecraft.world.level.material;

/**
 * Map colour: id and RGB.
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor ICE = new MapColor(5, 0xA0A0FF);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
