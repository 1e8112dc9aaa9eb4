package com.ralvivio.v1.industry.assembly.cell;

import com.ralvivio.v1.common.registry.OukaBlocks;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Exposes the cell's item buffers to other mods' pipes and hoppers: the underside of the bottom layer gives
 * the output, every other outer face takes input.
 */
public final class PrecisionAssemblyCellPorts {
    private PrecisionAssemblyCellPorts() {
    }

    public static void init() {
        ItemStorage.SIDED.registerForBlocks(PrecisionAssemblyCellPorts::find,
                OukaBlocks.PRECISION_ASSEMBLY_CELL);
    }

    static @Nullable Storage<ItemVariant> find(
            Level level, BlockPos pos, BlockState state, @Nullable BlockEntity be, @Nullable Direction side) {
        // Side null is a sideless query, which gets no storage.
        if (!(state.getBlock() instanceof PrecisionAssemblyCellBlock) || side == null) {
            return null;
        }
        int part = state.getValue(PrecisionAssemblyCellBlock.PART);
        Direction facing = state.getValue(PrecisionAssemblyCellBlock.FACING);
        if (side == Direction.DOWN) {
            // Only the bottom layer's undersides give the output.
            return PrecisionAssemblyCellLayout.level(part) == 0 ? (cell(level, pos, state) == null ? null : cell(level, pos, state).outputPort()) : null;
        }
        // A face touching another part is inside the cube and is never a port.
        if (PrecisionAssemblyCellLayout.neighbour(part, facing, side) >= 0) {
            return null; // inside the machine
        }
        return cell(level, pos, state) == null ? null : cell(level, pos, state).inputPort();
    }

    /** The cell whose part is this, reached from any of its own blocks. */
    private static @Nullable PrecisionAssemblyCellBlockEntity cell(BlockGetter level, BlockPos pos, BlockState state) {
        // Every part resolves to the base's block entity, so all faces share one pair of buffers.
        BlockPos base = PrecisionAssemblyCellBlock.basePos(pos, state);
        return level.getBlockEntity(base) instanceof PrecisionAssemblyCellBlockEntity cell ? cell : null;
    }
}
