package com.ralvivio.v1.industry.assembly.cell;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Where the twenty-seven parts of a precision assembly cell sit.
 *
 * <p>The cell is a solid {@value #SIDE}&times;{@value #SIDE}&times;{@value #SIDE} cube of parts, anchored at
 * the base part's position.
 *
 * <p>Every neighbour a part can have is worked out here, which lets the separate blocks behave as one machine.
 *
 * <p>A part's index is the plain row-major one, {@code (along &times; SIDE + across) &times; SIDE + level},
 * where {@code along} runs in the facing direction, {@code across} toward the facing's clockwise side and
 * {@code level} upward: the base part is 0 and the farthest corner is {@value #PARTS}&nbsp;&minus;&nbsp;1.
 */
public final class PrecisionAssemblyCellLayout {
    /** The side, in parts, of the cube. */
    public static final int SIDE = 3;

    /** The number of parts in the cube. */
    public static final int PARTS = SIDE * SIDE * SIDE;

    /** The anchoring part. */
    public static final int BASE = 0;

    private PrecisionAssemblyCellLayout() {
    }

    /** Row along the facing direction. */
    public static int along(int part) {
        // Worked example: part 14 is along 1, across 1, level 2, since 14 / 9 = 1, (14 / 3) % 3 =
        // 1 and 14 % 3 = 2.
        return part / (SIDE * SIDE);
    }

    /** Row toward the facing's clockwise side. */
    public static int across(int part) {
        return (part / SIDE) % SIDE;
    }

    /** Height above the ground. */
    public static int level(int part) {
        return part % SIDE;
    }

    /** The part at the given row-major indices, the inverse of the helpers above. */
    public static int part(int along, int across, int level) {
        // Holds only for indices 0 to SIDE - 1; nothing here checks that range.
        return (along * SIDE + across) * SIDE + level;
    }

    /** The neighbour of {@code part} on the given side, or -1 if that face is outside the cell. */
    public static int neighbour(int part, Direction facing, Direction side) {
        int along = along(part);
        int across = across(part);
        int level = level(part);
        // Up and down come first because the vertical axis never turns with the facing.
        if (side == Direction.UP) return level + 1 < SIDE ? part(along, across, level + 1) : -1;
        if (side == Direction.DOWN) return level > 0 ? part(along, across, level - 1) : -1;
        if (side == facing) return along + 1 < SIDE ? part(along + 1, across, level) : -1;
        if (side == facing.getOpposite()) return along > 0 ? part(along - 1, across, level) : -1;
        if (side == facing.getClockWise()) return across + 1 < SIDE ? part(along, across + 1, level) : -1;
        if (side == facing.getCounterClockWise()) return across > 0 ? part(along, across - 1, level) : -1;
        // Only reached when facing is not horizontal, because the four horizontal sides are all
        // handled above.
        return -1;
    }

    /** Where the given part sits for a cell anchored at {@code base}. */
    public static BlockPos cell(BlockPos base, Direction facing, int part) {
        // Across is measured toward the clockwise side, so turning the facing turns the whole cube
        // about the base.
        return base.relative(facing, along(part))
                .relative(facing.getClockWise(), across(part))
                .above(level(part));
    }

    /** The anchor implied by knowing which part of the structure is at {@code clicked}. */
    public static BlockPos base(BlockPos clicked, Direction facing, int clickedPart) {
        // Undoes cell(): cell(base(p, f, k), f, k) is p for any part k.
        return clicked.below(level(clickedPart))
                .relative(facing.getClockWise(), -across(clickedPart))
                .relative(facing.getOpposite(), along(clickedPart));
    }

    /** The whole footprint, twenty-seven cells. */
    public static List<BlockPos> cells(BlockPos base, Direction facing) {
        // List index equals part index, so callers may look a part's position up by its number.
        List<BlockPos> out = new ArrayList<>(PARTS);
        for (int part = 0; part < PARTS; part++) {
            out.add(cell(base, facing, part));
        }
        return out;
    }
}
