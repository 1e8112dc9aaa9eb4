package com.ralvivio.v1.industry.footprint;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The shape of a multiblock's footprint, and nothing else.
 *
 * <p>An {@code along} x {@code across} x {@code level} block of cells, measured in the machine's own facing: {@code along} runs in front of it,
 * {@code across} runs to its clockwise side, {@code level} is how high. An index is {@code (along * width + across) * height + level}, so a
 * part fits in a single integer wherever one is stored in a block state.
 *
 * <p>Free of blocks, block entities and inventories: every answer depends on the layout and the positions passed in alone.
 */
public final class FootprintLayout {

    private final int width;
    private final int height;
    private final int depth;

    public FootprintLayout(int width, int height, int depth) {
        if (width < 1 || height < 1 || depth < 1) {
            throw new IllegalArgumentException(
                "a footprint needs positive sides, not " + width + " x " + height + " x " + depth);
        }
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public int width() {
        return this.width;
    }

    public int height() {
        return this.height;
    }

    public int depth() {
        return this.depth;
    }

    public int parts() {
        return this.width * this.height * this.depth;
    }

    /**
     * Worked example for a 3 wide, 2 high, 4 deep layout: part 13 is along 13 / 6 = 2, across 13 /
     * 2 % 3 = 0, level 13 % 2 = 1, and part(2, 0, 1) gives back 13.
     */
    public int along(int part) {
        return part / (this.width * this.height);
    }

    public int across(int part) {
        return part / this.height % this.width;
    }

    /**
     * Valid only for 0 <= part < parts(); no range check is made here or in the other index
     * methods.
     */
    public int level(int part) {
        return part % this.height;
    }

    /**
     * The inverse of along, across and level; arguments outside the layout give an index of some
     * other part or one outside the range, not an error.
     */
    public int part(int along, int across, int level) {
        return (along * this.width + across) * this.height + level;
    }

    /**
     * The index of the part next to {@code part} on {@code side} of the facing, {@code -1} when that side is outside the footprint.
     */
    public int neighbour(int part, Direction facing, Direction side) {
        // Vertical sides are tested first, so facing is only consulted for horizontal sides;
        // getClockWise on a vertical facing throws in Minecraft, so facing must be horizontal.
        int along = along(part);
        int across = across(part);
        int level = level(part);
        if (side == Direction.UP) {
            return level + 1 < this.height ? part(along, across, level + 1) : -1;
        } else if (side == Direction.DOWN) {
            return level > 0 ? part(along, across, level - 1) : -1;
        } else if (side == facing) {
            return along + 1 < this.depth ? part(along + 1, across, level) : -1;
        } else if (side == facing.getOpposite()) {
            return along > 0 ? part(along - 1, across, level) : -1;
        } else if (side == facing.getClockWise()) {
            return across + 1 < this.width ? part(along, across + 1, level) : -1;
        } else if (side == facing.getCounterClockWise()) {
            return across > 0 ? part(along, across - 1, level) : -1;
        }
        // Not reached for a horizontal facing, since the six branches cover every direction.
        return -1;
    }

    /**
     * The world position of {@code part} once the controller sits at {@code base}.
     */
    public BlockPos cell(BlockPos base, Direction facing, int part) {
        // The controller, part 0, sits exactly at base; the footprint grows forward, to the
        // clockwise side and upward from there, never behind or below it.
        return base.relative(facing, along(part)).relative(facing.getClockWise(), across(part)).above(level(part));
    }

    /**
     * Where the controller must be for the part {@code part} to sit at {@code origin}; the inverse of {@link #cell}.
     */
    public BlockPos base(BlockPos origin, Direction facing, int part) {
        // Undoes cell step by step, so base(cell(b, f, p), f, p) equals b; for example part 13
        // above, at origin O facing north, gives a base one below, two south of O.
        return origin
            .below(level(part))
            .relative(facing.getClockWise(), -across(part))
            .relative(facing.getOpposite(), along(part));
    }

    /**
     * Every world position the footprint occupies, controller first.
     */
    public List<BlockPos> cells(BlockPos base, Direction facing) {
        // Index in the list equals the part number, which collapse relies on when it compares each
        // cell with isPart.
        List<BlockPos> cells = new ArrayList<>(parts());
        for (int part = 0; part < parts(); part++) {
            cells.add(cell(base, facing, part));
        }
        return cells;
    }

    /**
     * The squared distance from a point to the nearest part of the footprint, zero inside it.
     */
    public double distanceSqr(BlockPos base, Direction facing, double x, double y, double z) {
        Direction side = facing.getClockWise();
        int minX = base.getX() + facing.getStepX() * 0 + side.getStepX() * 0;
        // the base is a corner; the opposite corner lies depth - 1 cells along and width - 1 cells across from it
        int far = facing.getStepX() * (this.depth - 1) + side.getStepX() * (this.width - 1);
        // Same corner offset as far, measured on the z axis instead of x.
        int unit = facing.getStepZ() * (this.depth - 1) + side.getStepZ() * (this.width - 1);
        // The upper bound gets + 1 because a block at coordinate n fills n to n + 1; min and max
        // order the two corners whichever way the facing points.
        double dx = outside(x, Math.min(minX, minX + far), Math.max(minX, minX + far) + 1);
        // Height needs no ordering, since levels always grow upward from the base.
        double dy = outside(y, base.getY(), base.getY() + this.height);
        double dz = outside(z, Math.min(base.getZ(), base.getZ() + unit), Math.max(base.getZ(), base.getZ() + unit) + 1);
        return dx * dx + dy * dy + dz * dz;
    }

    private static double outside(double value, double min, double max) {
        // Per-axis gap to the box, zero when the value lies within the bounds inclusive.
        return value < min ? min - value : value > max ? value - max : 0;
    }

    /**
     * The part at the middle of the footprint.
     */
    public int middle() {
        // Each side is halved with integer division, so an even side picks the upper of its two
        // middle cells: a width of 4 gives across 2.
        return part(this.depth / 2, this.width / 2, this.height / 2);
    }
}
