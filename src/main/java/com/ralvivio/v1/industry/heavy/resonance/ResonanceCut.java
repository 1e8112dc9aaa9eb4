package com.ralvivio.v1.industry.heavy.resonance;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * The corner carved out of a ring column that belongs to a round machine shell, so the wall
 * reads as a curve instead of a row of full cubes.
 *
 * <p>A column with exactly two adjacent (not opposite) horizontal neighbours in the structure
 * loses the corner facing away from them; every other column keeps {@link #NONE}.
 *
 * <p>{@link #ordinal()} doubles as index into {@link #BOXES}: {@code NONE, NE, NW, SE, SW}.
 */
public enum ResonanceCut implements StringRepresentable {
    NONE,
    /** Cuts the north-east corner. */
    NE,
    /** Cuts the north-west corner. */
    NW,
    /** Cuts the south-east corner. */
    SE,
    /** Cuts the south-west corner. */
    SW;

    /**
     * STEPS is the number of strips in each staircase and must equal NE_REACH.length; STEP_DEPTH
     * times STEPS spans the full 16 pixels of the column.
     */
    public static final int STEPS = 4;
    private static final int STEP_DEPTH = 4;
    /**
     * East reach of each strip, from north to south: the northmost strip spans x 0..2 and the
     * southmost x 0..14, which leaves the north-east corner open.
     */
    private static final int[] NE_REACH = {2, 6, 10, 14};

    /**
     * The {@link #NE} boxes, {@code [minX, minY, minZ, maxX, maxY, maxZ]} in pixels: one strip
     * per step along z, each reaching further east the further south it lies, so together they
     * keep half the column as a staircase.
     */
    private static final int[][] NE_BOXES = buildNeBoxes();

    /**
     * This must be declared after NE_BOXES, because static initialisers run in textual order and
     * buildAll reads NE_BOXES.
     */
    private static final int[][][] BOXES = buildAll();

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The cut for a column given which horizontal neighbours belong to the structure: two
     * adjacent neighbours pick the corner facing away from both; anything else is {@link #NONE}.
     */
    public static ResonanceCut cutFor(boolean north, boolean east, boolean south, boolean west) {
        int neighbours = (north ? 1 : 0) + (east ? 1 : 0) + (south ? 1 : 0) + (west ? 1 : 0);
        // Exactly two neighbours that are not an opposite pair, so north plus south or east plus
        // west falls through to NONE.
        if (neighbours == 2 && (!north || !south) && (!east || !west)) {
            if (south && west) {
                return NE;
            }
            if (south && east) {
                return NW;
            }
            if (north && east) {
                return SW;
            }
            // The only adjacent pair left at this point is north and west.
            return SE;
        }
        return NONE;
    }

    /**
     * As {@link #cutFor(boolean, boolean, boolean, boolean)}, except that a column with at most
     * one neighbour keeps its {@code current} cut.
     */
    public static ResonanceCut cutFor(boolean north, boolean east, boolean south, boolean west, ResonanceCut current) {
        int neighbours = (north ? 1 : 0) + (east ? 1 : 0) + (south ? 1 : 0) + (west ? 1 : 0);
        // With zero or one neighbour the cut is ambiguous, so the previous cut stays; two or more
        // neighbours recompute it, which can reset it to NONE.
        return neighbours <= 1 ? current : cutFor(north, east, south, west);
    }

    /** This cut's collision/outline boxes; {@link #NONE} is the full unit cube. */
    public int[][] boxes() {
        return BOXES[ordinal()];
    }

    private static int[][][] buildAll() {
        var all = new int[values().length][][];
        // Coordinates are pixels, 0 to 16 per block.
        all[NONE.ordinal()] = new int[][] {{0, 0, 0, 16, 16, 16}};
        all[NE.ordinal()] = NE_BOXES;
        // Reflecting across z turns the north-side cut into a south-side one; for example, strip 0
        // at z 0..4 becomes z 12..16.
        all[SE.ordinal()] = mirror(NE_BOXES, false, true);
        all[SW.ordinal()] = mirror(NE_BOXES, true, true);
        all[NW.ordinal()] = mirror(NE_BOXES, true, false);
        return all;
    }

    private static int[][] buildNeBoxes() {
        var boxes = new int[STEPS][];
        for (int k = 0; k < STEPS; k++) {
            // For k = 1 this gives {0, 0, 4, 6, 16, 8}.
            boxes[k] = new int[] {0, 0, k * STEP_DEPTH, NE_REACH[k], 16, (k + 1) * STEP_DEPTH};
        }
        return boxes;
    }

    /**
     * The NE staircase reflected through the x and/or z midplane, so the four cuts share one
     * geometry. Mirroring keeps every box {@code minX<=maxX} and {@code minZ<=maxZ}.
     */
    private static int[][] mirror(int[][] boxes, boolean mirrorX, boolean mirrorZ) {
        var out = new int[boxes.length][];
        for (int i = 0; i < boxes.length; i++) {
            var b = boxes[i];
            // Min and max swap under reflection: x 0..2 becomes 14..16, so the box stays ordered.
            int x0 = mirrorX ? 16 - b[3] : b[0];
            int x1 = mirrorX ? 16 - b[0] : b[3];
            int z0 = mirrorZ ? 16 - b[5] : b[2];
            int z1 = mirrorZ ? 16 - b[2] : b[5];
            out[i] = new int[] {x0, b[1], z0, x1, b[4], z1};
        }
        return out;
    }
}
