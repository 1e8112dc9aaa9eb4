package com.ralvivio.v1.industry.machine;

import com.ralvivio.v1.industry.assembly.AssemblyLayout;
import com.ralvivio.v1.industry.assembly.AssemblyLineBlock;
import com.ralvivio.v1.industry.crusher.HydraulicCrusherBlock;
import com.ralvivio.v1.industry.foundry.FoundryBlock;
import com.ralvivio.v1.industry.foundry.FoundryLayout;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Which blocks are multi-cell machines, and where their bases and cells are.
 */
public final class MachineParts {

	private MachineParts() {
	}

	/**
	 * The base position of the machine that {@code pos} is a cell of; {@code pos} itself for any other block.
	 */
	public static BlockPos basePos(BlockPos pos, BlockState state) {
		// A block implementing MultiCellBlock answers for itself, checked before the older machine
		// types that have their own layouts.
		if (state.getBlock() instanceof MultiCellBlock cells) {
			return cells.basePos(pos, state);
		}
		if (state.getBlock() instanceof FoundryBlock) {
			return FoundryBlock.basePos(pos, state);
		}
		if (state.getBlock() instanceof AssemblyLineBlock) {
			return AssemblyLineBlock.basePos(pos, state);
		}
		if (state.getBlock() instanceof HydraulicCrusherBlock) {
			return HydraulicCrusherBlock.basePos(pos, state);
		}
		return pos;
	}

	/** Whether this is a cell of a multi-cell machine, base or not. */
	public static boolean isMultiCell(BlockState state) {
		return state.getBlock() instanceof MultiCellBlock || state.getBlock() instanceof FoundryBlock
				|| state.getBlock() instanceof AssemblyLineBlock
				|| state.getBlock() instanceof HydraulicCrusherBlock;
	}

	/** Whether this is the cell the machine's work and mechanics attach to. */
	public static boolean isBase(BlockState state) {
		Block block = state.getBlock();
		if (block instanceof MultiCellBlock cells) {
			return cells.isBase(state);
		}
		if (block instanceof FoundryBlock) {
			// A foundry cell is the base only when its PART is FoundryLayout.BASE; assembly lines
			// mark the base with part 0.
			return state.getValue(FoundryBlock.PART) == FoundryLayout.BASE;
		}
		if (block instanceof AssemblyLineBlock) {
			return state.getValue(AssemblyLineBlock.PART) == 0;
		}
		if (block instanceof HydraulicCrusherBlock) {
			return HydraulicCrusherBlock.isBase(state);
		}
		// Any single-cell block is its own base.
		return true;
	}

	/**
	 * Every position occupied by the machine that {@code base} anchors, {@code base} itself included.
	 */
	public static List<BlockPos> cells(BlockPos base, BlockState state) {
		Block block = state.getBlock();
		if (block instanceof MultiCellBlock cells) {
			return cells.cells(base, state);
		}
		if (block instanceof FoundryBlock) {
			return FoundryLayout.cells(base, state.getValue(FoundryBlock.FACING));
		}
		if (block instanceof AssemblyLineBlock) {
			return AssemblyLayout.cells(base, state.getValue(AssemblyLineBlock.FACING));
		}
		if (block instanceof HydraulicCrusherBlock) {
			// The base and the cell above it.
			return List.of(base, base.above());
		}
		// A block that isn't a multi-cell machine occupies only its own position.
		return List.of(base);
	}

	/**
	 * The block entity at the base of the machine that {@code pos} is a cell of.
	 */
	@Nullable
	public static BlockEntity baseEntity(BlockGetter level, BlockPos pos, BlockState state) {
		// Null when the base holds no block entity, for example a broken or partial machine.
		return level.getBlockEntity(basePos(pos, state));
	}
}
