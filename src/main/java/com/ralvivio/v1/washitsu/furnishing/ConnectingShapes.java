package com.ralvivio.v1.washitsu.furnishing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Direction;

/**
 * Shape tables for connecting blocks: a center post plus up to four side arms, one per
 * connected side, each made of one box per arm band.
 *
 * <p>Side bits: north 1, east 2, south 4, west 8. {@link #rotateMask} turns a mask by
 * quarter-turns in that order.
 */
public final class ConnectingShapes {

    private ConnectingShapes() {}

    /**
     * A connecting shape in pixels: the post's half width and height, the arms' half width,
     * and the arm bands, each a {@code {low, high}} vertical range with
     * {@code 0 <= low < high <= 32}. The bands are copied.
     */
    public record Spec(double postHalfPx, double postHighPx, double armHalfPx, double[][] armBands) {

        public Spec {
            // The post's half width is at most 8 px, so the post stays within the 0..16 block.
            if (!(postHalfPx > 0 && postHalfPx <= 8)) {
                throw new IllegalArgumentException("the post half width must be in (0, 8] px: " + postHalfPx);
            }
            // Heights up to 32 px allow a shape two blocks tall.
            if (!(postHighPx > 0 && postHighPx <= 32)) {
                throw new IllegalArgumentException("the post height must be in (0, 32] px: " + postHighPx);
            }
            if (!(armHalfPx > 0 && armHalfPx <= 8)) {
                throw new IllegalArgumentException("the arm half width must be in (0, 8] px: " + armHalfPx);
            }
            if (armBands.length == 0) throw new IllegalArgumentException("a spec needs at least one arm band");
            var bands = new double[armBands.length][];
            for (int i = 0; i < armBands.length; i++) {
                double[] band = armBands[i];
                // The negated comparisons also reject NaN bounds.
                if (band.length != 2 || !(band[0] >= 0) || !(band[0] < band[1]) || !(band[1] <= 32)) {
                    throw new IllegalArgumentException(
                            "an arm band is {low, high} with 0 <= low < high <= 32: " + Arrays.toString(band));
                }
                // Each band is cloned so that later changes to the caller's arrays cannot reach
                // the stored spec.
                bands[i] = band.clone();
            }
            armBands = bands;
        }
    }

    /** The boxes for a side mask, each {minX, minY, minZ, maxX, maxY, maxZ} in pixels; index
     * 0 is always the post, arms follow in side order (north, east, south, west). */
    public static double[][] boxes(Spec spec, int mask) {
        var boxes = new ArrayList<double[]>();
        // The post is centered at 8 px and rises from y 0.
        boxes.add(new double[] {8 - spec.postHalfPx(), 0, 8 - spec.postHalfPx(),
                8 + spec.postHalfPx(), spec.postHighPx(), 8 + spec.postHalfPx()});
        for (int arm = 0; arm < 4; arm++) {
            if ((mask & (1 << arm)) != 0) {
                // Each connected side adds one box per band, so the box count is 1 + sides ×
                // bands.
                for (double[] band : spec.armBands()) boxes.add(arm(spec, arm, band[0], band[1]));
            }
        }
        return boxes.toArray(double[][]::new);
    }

    private static double[] arm(Spec spec, int side, double low, double high) {
        // Arms reach from the post's face out to the block edge. For example, with a post half
        // width of 2 a north arm spans z 0..6.
        double near = 8 - spec.postHalfPx();
        double far = 8 + spec.postHalfPx();
        double m = 8 - spec.armHalfPx();
        double x = 8 + spec.armHalfPx();
        return switch (side) {
            case 0 -> new double[] {m, low, 0, x, high, near};
            case 1 -> new double[] {far, low, m, 16, high, x};
            case 2 -> new double[] {m, low, far, x, high, 16};
            // Side 3 (west) is taken as the default case; boxes() only ever passes 0..3.
            default -> new double[] {0, low, m, near, high, x};
        };
    }

    /** North side bit. */
    public static final int NORTH_BIT = 0b0001;
    public static final int EAST_BIT = 0b0010;
    public static final int SOUTH_BIT = 0b0100;
    public static final int WEST_BIT = 0b1000;

    public static int bit(Direction side) {
        return switch (side) {
            case NORTH -> NORTH_BIT;
            case EAST -> EAST_BIT;
            case SOUTH -> SOUTH_BIT;
            case WEST -> WEST_BIT;
            // Up and down are rejected because only horizontal sides have a bit.
            default -> throw new IllegalArgumentException("a connection side is horizontal, not " + side);
        };
    }

    /** The mask turned by quarter-turns (north → east → south → west); a 4-bit rotate-left. */
    public static int rotateMask(int mask, int steps) {
        // floorMod keeps negative steps within 0..3, so -1 is the same as 3.
        int s = Math.floorMod(steps, 4);
        // When s is 0, mask >> 4 is zero for any 4-bit mask, so the result is the mask itself.
        return ((mask << s) | (mask >> (4 - s))) & 0b1111;
    }
}
