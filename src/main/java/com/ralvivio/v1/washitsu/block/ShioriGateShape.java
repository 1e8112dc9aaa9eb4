package com.ralvivio.v1.washitsu.block;

/**
 * Shiori gate boxes, in px.
 *
 * <p>The closed gate is one 2px-thick leaf across the full width. The open gate keeps two
 * 2px-wide pieces at the sides (OPEN[0] and [1]).
 */
public final class ShioriGateShape {

    public static final double[][] CLOSED = {
            {0, 0, 7, 16, 24, 9},     // closed leaf
    };

    /**
     * The open pieces run z 1 to 9 and y 0 to 24, so they reach above one block like the closed
     * leaf.
     */
    public static final double[][] OPEN = {
            {0, 0, 1, 2, 24, 9},      // west piece
            {14, 0, 1, 16, 24, 9},    // east piece
    };

    /** Px clear between the open pieces. */
    public static double passagePx() { return OPEN[1][0] - OPEN[0][3]; }

    /**
     * This class only holds constants and is never instantiated.
     */
    private ShioriGateShape() {
    }
}
