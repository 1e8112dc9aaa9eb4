package com.ralvivio.v1.industry.machine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The cells of a machine around its base part: side offsets (positive clockwise of the facing), front
 * offsets (positive along the facing) and storeys above the base.
 *
 * <p>Parts are numbered by side, then front, then level, so a part number stays valid for as long as
 * the layout does not change.
 */
public final class PartLayout {
    private final int sideMin;
    private final int sideMax;
    private final int frontMin;
    private final int frontMax;
    private final int height;

    /**
     * @param sideMin  lowest side offset from the base column
     * @param sideMax  highest side offset
     * @param frontMin lowest front offset, against the facing
     * @param frontMax highest front offset, along the facing
     * @param height   storeys
     *
     * @throws IllegalArgumentException if the ranges exclude their base column, or {@code height < 1}
     */
    public PartLayout(int sideMin, int sideMax, int frontMin, int frontMax, int height) {
        if (sideMin > 0 || sideMax < 0 || frontMin > 0 || frontMax < 0 || height < 1) {
            throw new IllegalArgumentException(
                    "a layout must hold its base part (0, 0, 0): side " + sideMin + ".." + sideMax
                            + ", front " + frontMin + ".." + frontMax + ", height " + height);
        }
        this.sideMin = sideMin;
        this.sideMax = sideMax;
        this.frontMin = frontMin;
        this.frontMax = frontMax;
        this.height = height;
    }

    /** {@code width × depth} horizontally, with the extra cell of an even size on the positive side. */
    public static PartLayout centred(int width, int depth, int height) {
        // The ranges are derived from the size. Width 3 gives -1..1 and width 4 gives -1..2, so
        // the extra cell lies on the positive side; width 1 gives 0..0.
        return new PartLayout(-(width - 1) / 2, width / 2, -(depth - 1) / 2, depth / 2, height);
    }

    /// @return lowest side offset from the base column
    public int sideMin() {
        return sideMin;
    }

    /// @return highest side offset
    public int sideMax() {
        return sideMax;
    }

    /// @return lowest front offset
    public int frontMin() {
        return frontMin;
    }

    /// @return highest front offset
    public int frontMax() {
        return frontMax;
    }

    public int width() {
        return sideMax - sideMin + 1;
    }

    public int depth() {
        return frontMax - frontMin + 1;
    }

    public int height() {
        return height;
    }

    public int parts() {
        return width() * depth() * height;
    }

    /** The index of the base part, at {@code (0, 0, 0)}. */
    public int base() {
        return part(0, 0, 0);
    }

    public int part(int side, int front, int level) {
        // The side index varies fastest, then front, then level. Example: for side -1..1 and front
        // -1..1, part (1, 0, 1) is 9 + 3 + 2 = 14.
        return (level * width() * depth()) + ((front - frontMin) * width()) + (side - sideMin);
    }

    /// @return offset from the base column, positive clockwise of the facing
    public int side(int part) {
        // side(), front() and level() invert part() only for indices 0 to parts() - 1.
        return (part % width()) + sideMin;
    }

    /// @return offset from the base column, positive along the facing
    public int front(int part) {
        return ((part / width()) % depth()) + frontMin;
    }

    public int level(int part) {
        return part / (width() * depth());
    }

    /** Where a part stands in the world, given where the base column stands and where the machine faces. */
    public BlockPos cell(BlockPos base, Direction facing, int part) {
        return base
                .relative(facing, front(part))
                .relative(facing.getClockWise(), side(part))
                .above(level(part));
    }

    /** The base column a position implies, given which part of which machine sits in it. */
    public BlockPos base(BlockPos pos, Direction facing, int part) {
        // This undoes cell() step by step, so base(cell(b, f, p), f, p) == b.
        return pos
                .below(level(part))
                .relative(facing.getClockWise(), -side(part))
                .relative(facing, -front(part));
    }

    public List<BlockPos> cells(BlockPos base, Direction facing) {
        List<BlockPos> out = new ArrayList<>(parts());
        for (int part = 0; part < parts(); part++) {
            out.add(cell(base, facing, part));
        }
        return out;
    }

    /** The part next to this one in {@code dir}, or {@code -1} if the layout has nothing there. */
    public int neighbour(int part, Direction facing, Direction dir) {
        int s = side(part);
        int f = front(part);
        int l = level(part);
        if (dir == Direction.UP) {
            ++l;
        } else if (dir == Direction.DOWN) {
            --l;
        } else if (dir == facing) {
            ++f;
        } else if (dir == facing.getOpposite()) {
            --f;
        } else if (dir == facing.getClockWise()) {
            ++s;
        } else {
            // Any other direction is taken as counter-clockwise of the facing. Facing is assumed
            // horizontal here.
            --s;
        }
        // -1 marks a neighbour outside the layout, and callers skip it.
        if (s < sideMin || s > sideMax || f < frontMin || f > frontMax || l < 0 || l >= height) {
            return -1;
        }
        return part(s, f, l);
    }
}
