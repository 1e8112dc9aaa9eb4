package com.ralvivio.v1.gear.blueprint;

import com.ralvivio.v1.industry.machine.MachineParts;
import com.ralvivio.v1.washitsu.placement.FurnitureCellsBlock;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Records a region of the world as a blueprint.
 */
public final class BlueprintRecorder {

    public record Recorded(Blueprint blueprint, int blocks, int machines, int leftOut) {}

    private BlueprintRecorder() {}

    /**
     * @return {@code empty} if the region is larger than {@link Blueprint#MAX_SIDE} on any side
     */
    public static Optional<Recorded> record(Level level, BlockPos from, BlockPos to, Direction facing) {
        int[] size = new int[3];
        // ofRegion fills size with width, height and depth, which are used below as x, y and z.
        BlueprintFrame frame = BlueprintFrame.ofRegion(from, to, facing, size);
        if (size[0] > Blueprint.MAX_SIDE || size[1] > Blueprint.MAX_SIDE || size[2] > Blueprint.MAX_SIDE) {
            return Optional.empty();
        }
        BoundingBox box = BoundingBox.fromCorners(from, to);
        Rotation toNorth = frame.toNorth();
        // Cells that are never set stay null, and Blueprint.of turns them into air.
        BlockState[] cells = new BlockState[size[0] * size[1] * size[2]];
        int blocks = 0;
        int machines = 0;
        int leftOut = 0;
        for (int y = 0; y < size[1]; y++) {
            for (int z = 0; z < size[2]; z++) {
                for (int x = 0; x < size[0]; x++) {
                    BlockPos pos = frame.world(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir() || BlueprintUnits.isCompanion(state)) {
                        continue; // nothing here, or recorded with its primary cell
                    }
                    if (!BlueprintUnits.recordable(state)) {
                        if (state.getFluidState().isEmpty()) {
                            // Only blocks with no fluid are counted as left out; cells holding a
                            // fluid are skipped without counting.
                            leftOut++; // blocks holding fluid are left out without counting
                        }
                        continue;
                    }
                    List<BlockPos> unit = BlueprintUnits.cells(pos, state);
                    // A unit that runs past the box, or into another unit's cells, is skipped
                    // whole so it is never recorded in part.
                    if (!whole(level, box, unit, state)) {
                        leftOut++;
                        continue;
                    }
                    for (BlockPos cell : unit) {
                        int[] local = frame.local(cell);
                        // Same layout as Blueprint.at: x + width × (z + depth × y).
                        cells[local[0] + size[0] * (local[2] + size[2] * local[1])] =
                                BlueprintUnits.normalise(level.getBlockState(cell)).rotate(toNorth);
                    }
                    blocks += unit.size();
                    if (isMachine(state)) {
                        machines++;
                    }
                }
            }
        }
        return Optional.of(new Recorded(
                Blueprint.of(size[0], size[1], size[2], cells), blocks, machines, leftOut));
    }

    /**
     * Whether every further cell of the unit lies in the box and is a companion of the primary block.
     */
    private static boolean whole(Level level, BoundingBox box, List<BlockPos> unit, BlockState primary) {
        // Starts at 1 because index 0 is the primary cell itself.
        for (int i = 1; i < unit.size(); i++) {
            BlockPos cell = unit.get(i);
            BlockState state = level.getBlockState(cell);
            if (!box.isInside(cell) || !state.is(primary.getBlock()) || !BlueprintUnits.isCompanion(state)) {
                return false;
            }
            // the same block, but part of another machine
            if (MachineParts.isMultiCell(state) && !MachineParts.basePos(cell, state).equals(unit.getFirst())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the state counts as a machine: a multi-cell machine or an "ouka" block with a block entity,
     * furniture excepted.
     */
    static boolean isMachine(BlockState state) {
        if (state.getBlock() instanceof FurnitureCellsBlock) {
            return false; // furniture has block entities but is no machine
        }
        return MachineParts.isMultiCell(state)
                || (state.hasBlockEntity()
                && "ouka".equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace()));
    }
}
