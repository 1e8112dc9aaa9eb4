/*
 * Holds a fixed set of small pixel glyphs, indexed by the int constants, and paints each one with
 * a fill one pixel high per run. Each glyph's runs are a flat byte array read three entries at a
 * time: the row offset, the start column (inclusive) and the end column (exclusive), all measured
 * from the glyph's top-left corner. WIDTH and HEIGHT give each glyph's box. Callers use the box
 * for layout, and drawCorner needs it to mirror runs inside that box.
 */
package com.ralvivio.v1.client.sorcery.hud;

import net.minecraft.client.gui.GuiGraphicsExtractor;

// Small pixel glyphs for the HUD, stored as horizontal runs (row, x0, x1)
// and drawn with plain fills, so no texture is needed.
public final class SorceryGlyphs {

    /**
     * Glyph ids double as indices into WIDTH, HEIGHT and RUNS, so each array must keep one entry
     * per id in this order. COUNT is the number of ids.
     */
    public static final int SPIRIT = 0;
    public static final int TIER_FULL = 1;
    public static final int TIER_EMPTY = 2;
    public static final int SIGHT_STILLNESS = 3;
    public static final int SIGHT_KEEN = 4;
    public static final int BRACKET = 5;
    public static final int BRACKET_BOSS = 6;
    public static final int KEEN_RING = 7;
    public static final int KEEN_PIP = 8;
    public static final int COUNT = 9;

    private static final byte[] WIDTH = {9, 5, 5, 9, 9, 5, 7, 11, 13};
    private static final byte[] HEIGHT = {9, 5, 5, 9, 9, 5, 7, 11, 7};

    /**
     * Each row array must have a length that is a multiple of three, because the loops read runs[i
     * + 2] for every triple start i.
     */
    private static final byte[][] RUNS = {
        { 0,4,5, 1,3,6, 2,1,2, 2,3,6, 2,7,8, 3,0,3, 3,4,5, 3,6,9,
          4,0,3, 4,4,5, 4,6,9, 5,1,3, 5,4,5, 5,6,8, 6,2,7, 7,1,4,
          7,5,8, 8,1,3, 8,6,8 },
        { 0,2,3, 1,1,4, 2,0,5, 3,1,4, 4,2,3 },
        { 0,2,3, 1,1,2, 1,3,4, 2,0,1, 2,4,5, 3,1,2, 3,3,4, 4,2,3 },
        { 0,0,9, 1,1,8, 2,2,7, 3,3,6, 4,4,5, 5,3,4, 5,5,6,
          6,2,3, 6,6,7, 7,1,2, 7,7,8, 8,0,9 },
        { 1,2,7, 2,1,2, 2,4,5, 2,7,8, 3,0,1, 3,4,5, 3,8,9,
          4,0,4, 4,5,9, 5,0,1, 5,4,5, 5,8,9, 6,1,2, 6,4,5,
          6,7,8, 7,2,7 },
        { 0,0,5, 1,0,1, 2,0,1, 3,0,1, 4,0,1 },
        { 0,0,7, 1,0,1, 2,0,1, 2,2,7, 3,0,1, 3,2,3, 4,0,1,
          4,2,3, 5,0,1, 5,2,3, 6,0,1, 6,2,3 },
        { 0,3,5, 0,6,8, 1,1,3, 1,8,10, 2,1,2, 2,9,10, 3,0,1, 3,10,11,
          4,0,1, 4,10,11, 6,0,1, 6,10,11, 7,0,1, 7,10,11, 8,1,2, 8,9,10,
          9,1,3, 9,8,10, 10,3,5, 10,6,8 },
        { 0,6,7, 1,4,6, 1,7,9, 2,2,4, 2,6,7, 2,9,11, 3,0,2, 3,5,6,
          3,8,9, 3,11,13, 4,2,4, 4,7,8, 4,9,11, 5,4,6, 5,7,9, 6,6,7 }
    };

    private SorceryGlyphs() {}

    /**
     * There is no range check here. An id outside 0 to COUNT - 1 throws
     * ArrayIndexOutOfBoundsException, and the same holds in every method of this class.
     */
    public static int width(final int glyph) {
        return WIDTH[glyph];
    }

    public static int height(final int glyph) {
        return HEIGHT[glyph];
    }

    public static void draw(final GuiGraphicsExtractor graphics, final int glyph,
            final int x, final int y, final int argb) {
        final byte[] runs = RUNS[glyph];
        for (int i = 0; i < runs.length; i += 3) {
            final int row = y + runs[i];
            // The end column is exclusive because fill takes the far corner. For example, the run
            // 0,4,5 paints the single pixel at column 4 of row 0.
            graphics.fill(x + runs[i + 1], row, x + runs[i + 2], row + 1, argb);
        }
    }

    // Bit 0 of corner mirrors the glyph horizontally, bit 1 vertically,
    // both within the glyph's own box.
    public static void drawCorner(final GuiGraphicsExtractor graphics, final int glyph,
            final int x, final int y, final int corner, final int argb) {
        final byte[] runs = RUNS[glyph];
        final int w = WIDTH[glyph];
        final int h = HEIGHT[glyph];
        final boolean flipX = (corner & 1) != 0;
        final boolean flipY = (corner & 2) != 0;
        for (int i = 0; i < runs.length; i += 3) {
            // Rows mirror with h - 1 because a row is a single index, not an exclusive bound.
            final int row = y + (flipY ? h - 1 - runs[i] : runs[i]);
            // Mirroring the half-open run [x0, x1) in width w gives [w - x1, w - x0). For example,
            // run 2,1,2 in the 5-wide TIER_EMPTY becomes [3, 4), which is pixel 3.
            final int x0 = flipX ? w - runs[i + 2] : runs[i + 1];
            final int x1 = flipX ? w - runs[i + 1] : runs[i + 2];
            graphics.fill(x + x0, row, x + x1, row + 1, argb);
        }
    }
}
