package com.ralvivio.v1.industry.conveyor;

/**
 * Given conveyors' block states, works out how they connect.
 *
 * <p>Kept independent of Minecraft's block and level types. A belt "feeds" a
 * neighbour when it is pointed at it; the neighbour then turns toward it
 * instead of sitting diagonal to the stream.
 */
public final class ConveyorTopology {

    /**
     * Facings run clockwise 0–3, so masking with 3 wraps the arithmetic in opposite, left and
     * right.
     */
    public static final int NORTH = 0;
    public static final int EAST = 1;
    public static final int SOUTH = 2;
    public static final int WEST = 3;

    private static final int[] DX = {0, 1, 0, -1};
    /**
     * Z is negative toward north.
     */
    private static final int[] DZ = {-1, 0, 1, 0};

    /** Just enough about a neighbour to work out who it feeds and where it points. */
    public record Belt(int facing, ConveyorPath.Shape shape) {
    }

    /**
     * Looks at a position for a belt.
     *
     * <p>{@code null} is simply "no belt here".
     */
    @FunctionalInterface
    public interface View {
        Belt at(int x, int y, int z);
    }

    private ConveyorTopology() {
    }

    public static int opposite(int facing) {
        // For example, WEST (3) + 2 = 5, and 5 & 3 = 1, which is EAST.
        return (facing + 2) & 3;
    }

    public static int left(int facing) {
        // Adding 3 is one step counterclockwise; NORTH (0) becomes 3, WEST.
        return (facing + 3) & 3;
    }

    public static int right(int facing) {
        return (facing + 1) & 3;
    }

    /**
     * Facing must be 0–3, or the array lookup throws.
     */
    public static int dx(int facing) {
        return DX[facing];
    }

    public static int dz(int facing) {
        return DZ[facing];
    }

    /** The cell one belt feeds, from the conveyor at {@code (x, y, z)}. */
    public static int[] target(View view, int x, int y, int z, int facing, ConveyorPath.Shape shape) {
        int fx = x + DX[facing];
        int fz = z + DZ[facing];

        // An upward slope always feeds the cell one up and ahead, whatever is there.
        if (shape == ConveyorPath.Shape.SLOPE_UP) {
            return new int[] {fx, y + 1, fz};
        }
        // A downward slope, or any belt level in front, targets the level cell ahead.
        if (shape == ConveyorPath.Shape.SLOPE_DOWN || view.at(fx, y, fz) != null) {
            return new int[] {fx, y, fz};
        }

        // Nothing level in front: a downhill slope facing the same way one
        // level lower continues this belt.
        Belt below = view.at(fx, y - 1, fz);
        if (below != null && below.facing() == facing && below.shape() == ConveyorPath.Shape.SLOPE_DOWN) {
            return new int[] {fx, y - 1, fz};
        }
        // With nothing usable ahead or below, the target defaults to the empty level cell ahead.
        return new int[] {fx, y, fz};
    }

    /** Does the belt at {@code (sx, sy, sz)} feed the cell {@code (x, y, z)}? */
    public static boolean feeds(View view, int sx, int sy, int sz, int x, int y, int z) {
        Belt source = view.at(sx, sy, sz);
        if (source == null) {
            return false;
        }
        int[] t = target(view, sx, sy, sz, source.facing(), source.shape());
        return t[0] == x && t[1] == y && t[2] == z;
    }

    /**
     * The shape a belt takes given what is around it.
     *
     * <p>Climbing is forced by what is in front; a feed from behind keeps it
     * straight; a belt one level up behind makes it descend; otherwise a single
     * side feeder turns it into a curve, and anything else is straight.
     */
    public static ConveyorPath.Shape shapeOf(View view, int x, int y, int z, int facing) {
        int fx = x + DX[facing];
        int fz = z + DZ[facing];
        int bx = x - DX[facing];
        int bz = z - DZ[facing];

        // Climbing takes priority. It needs an empty level cell ahead and a belt one up ahead
        // facing the same way.
        Belt frontUp = view.at(fx, y + 1, fz);
        if (view.at(fx, y, fz) == null && frontUp != null && frontUp.facing() == facing) {
            return ConveyorPath.Shape.SLOPE_UP;
        }
        // Fed from behind, either level or from one below.
        if (feeds(view, bx, y, bz, x, y, z) || feeds(view, bx, y - 1, bz, x, y, z)) {
            return ConveyorPath.Shape.STRAIGHT;
        }
        // A belt one level up behind, facing the same way and not climbing,
        // descends onto this one when nothing sits above it.
        Belt backUp = view.at(bx, y + 1, bz);
        // A slope-up behind is excluded, since it feeds the cell above this one rather than this
        // one.
        if (backUp != null && backUp.facing() == facing && backUp.shape() != ConveyorPath.Shape.SLOPE_UP
                && view.at(x, y + 1, z) == null) {
            return ConveyorPath.Shape.SLOPE_DOWN;
        }

        java.util.function.IntPredicate feeds = dir -> feeds(view, x + DX[dir], y, z + DZ[dir], x, y, z);
        boolean fromLeft = feeds.test(left(facing));
        boolean fromRight = feeds.test(right(facing));
        // Feeders from both sides, or from neither, leave the belt straight.
        if (fromLeft != fromRight) {
            return fromLeft ? ConveyorPath.Shape.CURVE_LEFT : ConveyorPath.Shape.CURVE_RIGHT;
        }
        return ConveyorPath.Shape.STRAIGHT;
    }

    /**
     * Which way a newly placed belt should point.
     *
     * <p>If the belt in the {@code wanted} direction points back at this cell,
     * the new belt continues its flow; otherwise {@code wanted} is used.
     */
    public static int placementFacing(View view, int x, int y, int z, int wanted) {
        // Only a belt directly ahead and pointing back at this cell flips the new belt. The new
        // belt then faces opposite(wanted).
        Belt ahead = view.at(x + DX[wanted], y, z + DZ[wanted]);
        if (ahead != null && ahead.facing() == opposite(wanted)) {
            return ahead.facing();
        }
        return wanted;
    }
}
