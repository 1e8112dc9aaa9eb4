package com.ralvivio.v1.industry.assembly;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The cell layout of the large assembly line.
 *
 * <p>Physical cells {@code p = 0..PARTS-1}: {@code p = (along * WIDTH + across) * HEIGHT + level},
 * {@code along} running in the facing direction from the base, {@code across} towards the facing's
 * clockwise side. Part 0 is the logic cell.
 */
public final class AssemblyNgLayout {
    private static final int LENGTH = AssemblyNgGeometry.LENGTH;
    private static final int WIDTH = AssemblyNgGeometry.WIDTH;
    private static final int HEIGHT = AssemblyNgGeometry.HEIGHT;

    public static final int PARTS = AssemblyNgGeometry.CELLS;
    public static final int BASE = 0;

    /** Position along the facing, 0 at the base. */
    public static int along(int part) {
        // With WIDTH = HEIGHT = 2, every 4 consecutive parts make one column along the facing;
        // e.g. part 13 has along 3.
        return part / (HEIGHT * WIDTH);
    }

    /** Position towards the facing's clockwise side, {@code 0..WIDTH-1}. */
    public static int across(int part) {
        // e.g. part 13: 13 / 2 = 6, 6 % 2 = 0.
        return part / HEIGHT % WIDTH;
    }

    /** 0 bottom, 1 top. */
    public static int level(int part) {
        return part % HEIGHT;
    }

    /**
     * The inverse of along/across/level; e.g. (3, 0, 1) gives (3 * 2 + 0) * 2 + 1 = 13. No bounds
     * are checked.
     */
    public static int part(int along, int across, int level) {
        return (along * WIDTH + across) * HEIGHT + level;
    }

    /**
     * The part adjoining {@code part} on {@code side} of a machine facing {@code facing}, or
     * {@code -1} if there is none.
     */
    public static int neighbour(int part, Direction facing, Direction side) {
        int a = along(part), c = across(part), l = level(part);
        if (side == Direction.UP) return l + 1 < HEIGHT ? part(a, c, l + 1) : -1;
        if (side == Direction.DOWN) return l > 0 ? part(a, c, l - 1) : -1;
        // Parts count forward along the facing, so a step in the facing direction raises along by
        // one.
        if (side == facing) return a + 1 < LENGTH ? part(a + 1, c, l) : -1;
        if (side == facing.getOpposite()) return a > 0 ? part(a - 1, c, l) : -1;
        if (side == facing.getClockWise()) return c + 1 < WIDTH ? part(a, c + 1, l) : -1;
        if (side == facing.getCounterClockWise()) return c > 0 ? part(a, c - 1, l) : -1;
        return -1;
    }

    /** The world cell of {@code part}, given the logic cell at {@code base}. */
    public static BlockPos cell(BlockPos base, Direction facing, int part) {
        return base.relative(facing, along(part))
                .relative(facing.getClockWise(), across(part))
                .above(level(part));
    }

    /** The inverse: the logic cell of the machine that a part at {@code pos} belongs to. */
    public static BlockPos base(BlockPos pos, Direction facing, int part) {
        // Undoes cell(): a negative clockwise step moves counter-clockwise.
        return pos.below(level(part))
                .relative(facing.getClockWise(), -across(part))
                .relative(facing.getOpposite(), along(part));
    }

    /** All cells of a machine whose logic cell is {@code base}, logic cell first. */
    public static List<BlockPos> cells(BlockPos base, Direction facing) {
        List<BlockPos> out = new ArrayList<>(PARTS);
        // Built in PART order, so index i is part i and the logic cell comes first.
        for (int part = 0; part < PARTS; part++) out.add(cell(base, facing, part));
        return out;
    }

    private AssemblyNgLayout() {}
}
