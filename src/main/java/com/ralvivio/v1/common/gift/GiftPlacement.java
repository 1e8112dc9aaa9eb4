package com.ralvivio.v1.common.gift;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds the ground for an apology chest: 2×1, oriented to face the player.
 */
public final class GiftPlacement {

	/** Where to put the two halves, and which way the chest faces. */
	public record Spot(BlockPos left, BlockPos right, Direction facing) {
	}

	private GiftPlacement() {
	}

	/** @return a free 2×1 spot the way the player is looking, or empty when they may not build or
	 *          nothing fits */
	public static Optional<Spot> find(ServerLevel level, ServerPlayer player) {
		// Checked first, so a player who may not build never gets a spot however much room there
		// is.
		if (!player.mayBuild()) {
			return Optional.empty();
		}
		Direction forward = player.getDirection();
		// The chest faces back toward the player.
		Direction facing = forward.getOpposite();
		// Used to slide the search sideways along each row by the offsets in
		// GiftTuning.LATERAL_STARTS.
		Direction side = forward.getClockWise();
		BlockPos feet = player.blockPosition();
		// Rows one to three blocks ahead are tried nearest first, and within a row the offsets in
		// their given order; the first fit wins.
		for (int reach = 1; reach <= 3; reach++) {
			BlockPos row = feet.relative(forward, reach);
			for (int start : GiftTuning.LATERAL_STARTS) {
				BlockPos left = row.relative(side, start);
				// The RIGHT half sits clockwise of the chest's facing.
				BlockPos right = left.relative(facing.getClockWise());
				if (fits(level, player, left, right)) {
					return Optional.of(new Spot(left, right, facing));
				}
			}
		}
		return Optional.empty();
	}

	private static boolean fits(ServerLevel level, ServerPlayer player, BlockPos left, BlockPos right) {
		return cellFits(level, player, left) && cellFits(level, player, right);
	}

	private static boolean cellFits(ServerLevel level, ServerPlayer player, BlockPos pos) {
		// Build height and spawn protection are checked before the block state is read.
		if (level.isOutsideBuildHeight(pos) || !level.mayInteract(player, pos)) {
			return false;
		}
		BlockState state = level.getBlockState(pos);
		// Replaceable blocks such as grass count as free, since setBlock overwrites them.
		if (!state.isAir() && !state.canBeReplaced()) {
			return false;
		}
		// No fluids and no existing block entities in the cell.
		if (!level.getFluidState(pos).isEmpty() || level.getBlockEntity(pos) != null) {
			return false;
		}
		// Require something solid to rest on.
		BlockPos below = pos.below();
		if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
			return false;
		}
		// Nothing solid above, so the lid can open.
		BlockPos above = pos.above();
		// A conductor above would keep the lid from opening; transparent blocks above are allowed.
		return !level.getBlockState(above).isRedstoneConductor(level, above);
	}
}
