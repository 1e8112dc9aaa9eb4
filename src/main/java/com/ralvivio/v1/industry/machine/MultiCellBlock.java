package com.ralvivio.v1.industry.machine;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block that occupies more than one cell and can say where its base and cells are.
 */
public interface MultiCellBlock {

	/** The base position of the machine, from any of its cells. */
	BlockPos basePos(BlockPos pos, BlockState state);

	/** Whether this is the cell the machine's work and mechanics attach to. */
	boolean isBase(BlockState state);

	/** Every position the machine occupies, {@code base} included. */
	List<BlockPos> cells(BlockPos base, BlockState state);
}
