package com.ralvivio.v1.washitsu.hanging;

import com.ralvivio.v1.washitsu.sliding.CubicBezier;

/**
 * The roll of the bamboo sudare, computed from the game clock rather than
 * played as a baked animation.
 */
public final class SudareRoll {
    /** 100 % → 50 % → 0 %. */
    public static final int LEVELS = 3;

    public static final int MAX_COLUMN = 3;

    /** 0.6s. */
    public static final int ROLL_TICKS = 12;

    /** {@link Long#MIN_VALUE} reads as "settled". */
    public static final long NEVER = Long.MIN_VALUE;

    /** Cover fraction for each level. */
    private static final float[] COVER = { 1, 0.5f, 0 };

    public static final float HEADING_PX = 1;
    public static final float ROLL_PX = HEADING_PX + 0.5f;
    public static final float ROLL_PER_BLOCK_PX = 0.6f;

    private SudareRoll() {
    }

    public static int next(int level) {
        // Cycles through the levels 0 → 1 → 2 → 0; floorMod accepts a negative level, so -1 gives
        // 0.
        return (Math.floorMod(level, LEVELS) + 1) % LEVELS;
    }

    public static float cover(int level) {
        return COVER[Math.floorMod(level, LEVELS)];
    }

    /**
     * Normalised time into the current change. {@code changedAt} is the game tick
     * the level changed on.
     */
    public static float progress(long changedAt, long gameTime, float partialTick) {
        // An unstamped clock reads as done. So does a stamp more than ROLL_TICKS ahead of
        // gameTime, which would otherwise hold the roll at 0.
        if (changedAt == NEVER || changedAt - gameTime > ROLL_TICKS) {
            return 1;
        }
        double elapsed = (double) (gameTime - changedAt) + partialTick;
        // For example, 6 ticks plus a partial tick of 0.5 into a 12-tick roll gives a progress of
        // about 0.54. A stamp slightly ahead of gameTime clamps to 0.
        return (float) Math.clamp(elapsed / (double) ROLL_TICKS, 0, 1);
    }

    /** Mid-roll cover, eased from where it was stamped up to the new level. */
    public static float coverAt(float from, int level, float progress) {
        float eased = (float) CubicBezier.SLIDE.ease(progress);
        // This eases from the stored start rather than from the previous level's cover, so a
        // reversal mid-roll carries on smoothly from where it stood.
        return from + (cover(level) - from) * eased;
    }

    /** The lower edge of the covering slats, in pixels, for the given height and cover. */
    public static float edgePx(int height, float cover) {
        // The heading and the roll are kept out of the travel. For height 2 and cover 0.5: 1 + (32
        // − 1 − 1.5) × 0.5 = 15.75 px.
        return HEADING_PX + (16f * height - HEADING_PX - ROLL_PX) * cover;
    }

    /**
     * Size of the roll in pixels, growing as the cover shrinks.
     */
    public static float rollPx(int height, float cover) {
        // For height 2 and cover 0: 1.5 + 0.6 × 1 × 2 = 2.7 px. At full cover it is just ROLL_PX.
        return ROLL_PX + ROLL_PER_BLOCK_PX * (1 - cover) * height;
    }

    /** Whether a slat, identified by where its model puts it, is exposed at all. */
    public static boolean slatShown(int cell, int slat, float edge) {
        // Cell and slat give a pixel row measured from the top of the column, in the same units as
        // edge.
        float row = 16f * cell + slat;
        // Exposed means past the heading and not yet past the edge.
        return row >= HEADING_PX && row + 0.5f < edge;
    }

    /** The cell the roll hangs in. */
    public static int rollCell(int height, float edge) {
        // Capped at the bottom cell, so a fully lowered edge of exactly 16 × height still maps to
        // a real cell.
        return Math.min(height - 1, (int) Math.floor(edge / 16f));
    }

    /** The roll's top Y within its cell. */
    public static float rollTopY(int rollCell, float edge) {
        // For rollCell 0 and an edge of 15.75, the top is 0.25 px. The edge's offset within the
        // cell is flipped to count from the cell's top.
        return 16f - (edge - 16f * rollCell);
    }
}
