/** Stand-in for Minecraft's OverlayTexture (not the real class): packs the hurt/white overlay coordinates. */
package net.minecraft.client.renderer.texture;

/** The overlay texture coordinates. */
public final class OverlayTexture {
    public static final int NO_WHITE_U = 0;
    public static final int RED_OVERLAY_V = 3;
    public static final int WHITE_OVERLAY_V = 10;
    public static final int NO_OVERLAY = pack(NO_WHITE_U, WHITE_OVERLAY_V);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
