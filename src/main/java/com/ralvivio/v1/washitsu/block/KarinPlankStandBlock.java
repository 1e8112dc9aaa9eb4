/*
 * A one-seat display piece made of a plank resting across two posts. DisplayPieceBlock and
 * DisplaySlotsBlockEntity handle the stored items, using the layout and block entity type this
 * class supplies. Only the shape is defined here: one base shape, rotated for each horizontal
 * FACING.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.washitsu.display.DisplayLayout;
import com.ralvivio.v1.washitsu.display.DisplayPieceBlock;
import com.ralvivio.v1.washitsu.display.DisplaySlotsBlockEntity;
import com.ralvivio.v1.washitsu.display.FurnishingLayouts;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The karin plank-stand — a pair of posts and a plank resting across them,
 * displaying its items through {@link FurnishingLayouts#KARIN_PLANK_STAND}.
 */
public class KarinPlankStandBlock extends DisplayPieceBlock {
	/** The stand's seat count. */
	public static final int SLOTS = 1;

	/**
	 * The plank spans 2..14 on both horizontal axes between 7 and 10px high. Two 2px posts at x
	 * 3..5 and 11..13 stand under it from the floor, 4..12 deep. rotateHorizontal turns this into
	 * one shape per horizontal direction.
	 */
	private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateHorizontal(Shapes.or(
		Block.box(2, 7, 2, 14, 10, 14),
		Block.box(3, 0, 4, 5, 7, 12),
		Block.box(11, 0, 4, 13, 7, 12)
	));

	public KarinPlankStandBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public DisplayLayout displayLayout() {
		// Returns the shared furnishing layout that decides where this stand's items are drawn.
		return FurnishingLayouts.KARIN_PLANK_STAND;
	}

	@Override
	protected BlockEntityType<DisplaySlotsBlockEntity> blockEntityType() {
		// This type must match the block entity the parent creates for the piece, or its slots
		// will not be found.
		return OukaBlockEntities.KARIN_PLANK_STAND;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// FACING comes from the parent class, and the map holds an entry for each horizontal
		// direction it can take.
		return SHAPES.get(state.getValue(FACING));
	}
}
