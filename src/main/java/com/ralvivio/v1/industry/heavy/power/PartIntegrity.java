package com.ralvivio.v1.industry.heavy.power;

import com.ralvivio.v1.industry.machine.PartLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Which blocks make a multiblock machine whole: checks a part against its base and its
 * neighbours, and a whole machine part by part.
 */
public final class PartIntegrity {

    /** What the world says about one cell. */
    public interface Probe {
        /** Whether the cell is loaded. */
        boolean loaded(BlockPos pos);

        /** Whether the cell is part {@code expected} of this machine, at {@code facing}. */
        boolean isPart(BlockPos pos, Direction facing, int expected);
    }

    /**
     * Whether a part still fits its machine: its base and every neighbour the layout expects
     * must be the right part at the same facing. Unloaded cells are not held against it.
     */
    public static boolean intact(PartLayout layout, Direction facing, int part, BlockPos pos, Probe probe) {
        BlockPos base = layout.base(pos, facing, part);
        // An unloaded base is given the benefit of the doubt so chunk edges do not break machines.
        if (probe.loaded(base) && !probe.isPart(base, facing, layout.base())) {
            return false;
        }
        for (Direction side : Direction.values()) {
            int expected = layout.neighbour(part, facing, side);
            // A negative value means the layout expects nothing on that side.
            if (expected < 0) {
                continue;
            }
            BlockPos there = pos.relative(side);
            if (probe.loaded(there) && !probe.isPart(there, facing, expected)) {
                return false;
            }
        }
        return true;
    }

    /** How many of a part's expected neighbours are not loaded. */
    public static int unloadedNeighbours(PartLayout layout, Direction facing, int part, BlockPos pos,
            Probe probe) {
        int unloaded = 0;
        for (Direction side : Direction.values()) {
            if (layout.neighbour(part, facing, side) >= 0 && !probe.loaded(pos.relative(side))) {
                unloaded++;
            }
        }
        return unloaded;
    }

    /** Whether every part of the layout is loaded and in place at {@code facing}. */
    public static boolean whole(PartLayout layout, Direction facing, BlockPos base, Probe probe) {
        for (int part = 0; part < layout.parts(); part++) {
            BlockPos pos = layout.cell(base, facing, part);
            // Unlike intact, an unloaded cell counts as not whole here.
            if (!probe.loaded(pos) || !probe.isPart(pos, facing, part)) {
                return false;
            }
        }
        return true;
    }
}
