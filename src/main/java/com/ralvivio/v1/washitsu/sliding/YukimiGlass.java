package com.ralvivio.v1.washitsu.sliding;

/**
 * Helpers for the glass pane of the yukimi shōji: where the window lies on the door, how high the
 * glass has risen along a motion, and how far that is in model pixels.
 *
 * <p>Heights are in door pixels, counted from the bottom of the lower half (0 to 32).
 */
public final class YukimiGlass {

    private YukimiGlass() {}

    /** Whether this door-px height lies inside the window band [6.5, 17.5]. */
    public static boolean inWindow(final double doorYPx) {
        // Both ends are inclusive, so the band is 11px high, the same as a full rise.
        return doorYPx >= 6.5 && doorYPx <= 17.5;
    }

    /**
     * Converts a block-local height (0 to 1) on the given half to door pixels.
     */
    public static double doorY(final boolean upperHalf, final double localY) {
        // Example: a localY of 0.5 on the upper half gives 16 + 8 = 24 door px.
        return (upperHalf ? 16.0 : 0.0) + localY * 16.0;
    }

    /**
     * The glass's rise (0 to 1) along a motion (see {@link SlidingMotion}).
     */
    public static float rise(final float from, final boolean up, final long toggledAt, final long gameTime,
            final float partialTick) {
        return SlidingMotion.openness(from, up, SlidingMotion.progress(toggledAt, gameTime, partialTick));
    }

    /**
     * {@link #rise} converted to pixels; a full rise is 11px.
     */
    public static float risePx(final float rise) {
        // Example: a rise of 0.5 gives 5.5px.
        return rise * 11.0F;
    }
}
