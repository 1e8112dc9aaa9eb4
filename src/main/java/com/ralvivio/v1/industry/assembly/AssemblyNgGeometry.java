package com.ralvivio.v1.industry.assembly;

/**
 * Dimensions of the large assembly line (8 x 2 x 2) and of the older 4 x 1 x 2 layout.
 */
public final class AssemblyNgGeometry {
    /** Processing length: cells along the facing. */
    public static final int LENGTH = 8;
    /** Rows side by side. */
    public static final int WIDTH = 2;
    /** Stacked levels. */
    public static final int HEIGHT = 2;

    /** Stations per row: one per column. */
    public static final int STATIONS_PER_LANE = LENGTH;

    // The older 4 x 1 x 2 layout.
    public static final int OLD_LENGTH = 4;
    /**
     * Older layout sizes; nothing else in these files uses them.
     */
    public static final int OLD_WIDTH = 1;
    public static final int OLD_HEIGHT = 2;
    /**
     * 4 * 1 * 2 = 8 cells.
     */
    public static final int OLD_CELLS = OLD_LENGTH * OLD_WIDTH * OLD_HEIGHT; // 8

    /** Physical cells, the logic cell included: 8 * 2 * 2 = 32. */
    public static final int CELLS = LENGTH * WIDTH * HEIGHT;

    private AssemblyNgGeometry() {}
}
