package com.ralvivio.v1.industry.assembly;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The footprint of an assembly line in the world.
 *
 * <p>A line occupies a 4&times;2 block grid: four cells along its axis and two up.
 *
 * <p>Parts are indexed {@code along * 2 + level}: part 0 is the base &mdash; the only
 * cell carrying the {@link AssemblyLineBlockEntity block entity} &mdash; and higher
 * {@code along} values lie further towards {@code facing}.
 */
public final class AssemblyLayout {
    /** Total number of cells in the footprint. */
    public static final int PARTS = 8;

    /** The base cell: the block carrying the {@link AssemblyLineBlockEntity}. */
    public static final int BASE = 0;

    private AssemblyLayout() { }

    /** Position along the line: 0 at the base, up to 3 at the far end. */
    public static int along(int part) {
        // Parts must stay in 0..PARTS-1; along then runs 0..3, e.g. part 5 is along 2, level 1.
        return part / 2;
    }

    /** Row: 0 for the bottom row, 1 above it. */
    public static int level(int part) {
        return part % 2;
    }

    /**
     * Inverse of along and level: part(2, 1) is 5. Callers keep along in 0..3 and level in 0..1.
     */
    public static int part(int along, int level) {
        return along * 2 + level;
    }

    /** World position of {@code part}, with the base at {@code base}. */
    public static BlockPos cell(BlockPos base, Direction facing, int part) {
        return base.relative(facing, along(part)).above(level(part));
    }

    /** The base position of the machine whose cell {@code part} is at {@code pos}. */
    public static BlockPos base(BlockPos pos, Direction facing, int part) {
        // Undoes cell: for the same facing and part, base(cell(b, f, p), f, p) returns b.
        return pos.below(level(part)).relative(facing.getOpposite(), along(part));
    }

    /** All cells, indexed by part. */
    public static List<BlockPos> cells(BlockPos base, Direction facing) {
        List<BlockPos> out = new ArrayList<>(PARTS);
        for (int part = 0; part < PARTS; part++) out.add(cell(base, facing, part));
        return out;
    }

    /**
     * Which part sits {@code side} of {@code part}, or -1 if that side faces away from
     * the structure.
     */
    public static int neighbour(int part, Direction facing, Direction side) {
        int a = along(part), l = level(part);
        if (side == Direction.UP) return l + 1 < 2 ? part(a, l + 1) : -1;
        if (side == Direction.DOWN) return l > 0 ? part(a, l - 1) : -1;
        // PARTS / 2 is the length of the line, 4, so the far end has no neighbour towards facing.
        if (side == facing) return a + 1 < PARTS / 2 ? part(a + 1, l) : -1;
        if (side == facing.getOpposite()) return a > 0 ? part(a - 1, l) : -1;
        // Sideways faces never touch another cell, since the line is one block wide.
        return -1;
    }

    /**
     * Converts a point given relative to the base cell's bottom centre, as if the line
     * faced north, into world coordinates by rotating it about Y by
     * {@code 180 - yRot} degrees.
     *
     * @return {@code {x, y, z}} in world coordinates
     */
    public static double[] toWorld(BlockPos base, Direction facing, double x, double y, double z) {
        // A north-facing line gets theta 0, so a point with negative z lies further along the
        // line; a south-facing line has yRot 0, giving theta 180 and flipping both x and z.
        double theta = Math.toRadians(180.0 - facing.toYRot());
        double c = Math.cos(theta);
        double s = Math.sin(theta);
        return new double[] {
                base.getX() + 0.5 + x * c + z * s,
                base.getY() + y,
                base.getZ() + 0.5 - x * s + z * c,
        };
    }
}
