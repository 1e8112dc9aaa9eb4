package com.ralvivio.v1.washitsu.block;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame of a 丸窓 round window: wall around a roughly round hole.
 *
 * Rows are one pixel tall, numbered top down, starting just below
 * {@link #HOLE_TOP_PX}. {@link #ROW_WIDTHS_PX} gives the hole's width in each
 * row; the hole is centred horizontally.
 */
public final class MaruMadoShape {
    /** Width of the hole in each row, top down. */
    public static final int[] ROW_WIDTHS_PX = {4, 8, 8, 10, 10, 10, 10, 8, 8, 4};

    /** Top of the hole; above it the frame is solid. */
    public static final int HOLE_TOP_PX = 13;

    /** The frame's z span in pixels. */
    public static final int FRAME_Z_LOW_PX = 6;
    /**
     * The frame is 4 pixels deep, centred in the block from z 6 to 10.
     */
    public static final int FRAME_Z_HIGH_PX = 10;

    private MaruMadoShape() {}

    /**
     * The frame as boxes, (x0,y0,z0,x1,y1,z1) in pixels: a solid band above and
     * below the hole, and for each run of rows with equal width a left and a
     * right fill beside the hole.
     */
    public static double[][] ringBoxes() {
        List<double[]> boxes = new ArrayList<>();
        boxes.add(new double[]{0, HOLE_TOP_PX, FRAME_Z_LOW_PX, 16, 16, FRAME_Z_HIGH_PX});
        // With 10 rows below y 13 the lower band spans y 0 to 3.
        boxes.add(new double[]{0, 0, FRAME_Z_LOW_PX, 16, HOLE_TOP_PX - ROW_WIDTHS_PX.length, FRAME_Z_HIGH_PX});

        for (int row = 0; row < ROW_WIDTHS_PX.length; ) {
            int end = row;
            // Groups neighbouring rows of equal width, so {8, 8} becomes one pair of boxes, not
            // two.
            while (end + 1 < ROW_WIDTHS_PX.length && ROW_WIDTHS_PX[end + 1] == ROW_WIDTHS_PX[row]) {
                end++;
            }
            // Half the width on each side of centre x 8; width 10 leaves side fills from 0 to 3
            // and 13 to 16.
            double margin = ROW_WIDTHS_PX[row] / 2.0;
            // For the run of rows 3 to 6, y spans 12 - 6 = 6 to 13 - 3 = 10.
            double yMin = 12 - end;      // row r spans y 12-r..13-r.
            double yMax = 13 - row;
            // Left and right fills; the hole between them stays open.
            boxes.add(new double[]{0, yMin, FRAME_Z_LOW_PX, 8 - margin, yMax, FRAME_Z_HIGH_PX});
            boxes.add(new double[]{8 + margin, yMin, FRAME_Z_LOW_PX, 16, yMax, FRAME_Z_HIGH_PX});
            row = end + 1;
        }
        return boxes.toArray(new double[0][]);
    }
}
