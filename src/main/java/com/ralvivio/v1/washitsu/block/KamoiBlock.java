/*
 * A lintel block that lies along a horizontal axis and carries a RANMA state, which starts at
 * NONE. Holding the transom item against a bare lintel fits a ranma and consumes one item. After
 * that, an empty hand cycles the motif through Ranma.next() and shows the new motif's display name
 * in the overlay. Both actions require player.mayBuild(). Only the server changes state; the
 * client just reports success. The shape is picked from four precomputed shapes by axis and by
 * whether a ranma is fitted.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The kamoi — a horizontal-axis lintel board.
 *
 * <p>Interactions: fit the ranma transom tile ({@link #RANMA}) with a
 * transom item, then cycle the fitted tile with an empty hand.
 */
public class KamoiBlock extends HorizontalAxisBlock {
	/** Fitted ranma motif, {@code NONE} while no transom is fitted. */
	public static final EnumProperty<Ranma> RANMA = EnumProperty.create("ranma", Ranma.class);

	/**
	 * Every box spans the full 0–16 along x. There is a base 2..14 deep up to 4px, an upright
	 * 4..12 deep up to the top, and a wider rail 1..15 deep between 8 and 12px.
	 */
	private static final VoxelShape SHAPE_X = Shapes.or(
		Block.box(0, 0, 2, 16, 4, 14),
		Block.box(0, 4, 4, 16, 16, 12),
		Block.box(0, 8, 1, 16, 12, 15)
	);
	/**
	 * The same three boxes as SHAPE_X with the x and z ranges swapped, so the board runs along z.
	 */
	private static final VoxelShape SHAPE_Z = Shapes.or(
		Block.box(2, 0, 0, 14, 4, 16),
		Block.box(4, 4, 0, 12, 16, 16),
		Block.box(1, 8, 0, 15, 12, 16)
	);
	// With a ranma fitted, the base stays and the body above becomes a thin
	// centred plane.
	private static final VoxelShape RANMA_X = Shapes.or(
		Block.box(0, 0, 2, 16, 4, 14),
		Block.box(0, 4, 7, 16, 16, 9)
	);
	/**
	 * The z-axis counterpart of RANMA_X: the base, plus a 2px plane at x 7..9 running the full
	 * length along z.
	 */
	private static final VoxelShape RANMA_Z = Shapes.or(
		Block.box(2, 0, 0, 14, 4, 16),
		Block.box(7, 4, 0, 9, 16, 16)
	);

	public KamoiBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// Only RANMA is set here; the AXIS default is whatever the parent's default state already
		// holds.
		registerDefaultState(defaultBlockState().setValue(RANMA, Ranma.NONE));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// Calling super is required so the parent's AXIS property exists; otherwise getValue(AXIS)
		// in getShape would throw for a missing property.
		super.createBlockStateDefinition(builder);
		builder.add(RANMA);
	}

	/**
	 * For example, a player facing north gives getClockWise() = east, whose axis is X, so the
	 * board runs across the player's line of sight.
	 */
	@Override
	protected Direction.Axis axisFor(BlockPlaceContext context) {
		// Perpendicular to the look direction.
		return context.getHorizontalDirection().getClockWise().getAxis();
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		boolean x = state.getValue(AXIS) == Direction.Axis.X;
		// The ranma check comes first, so a fitted lintel uses the thin shape on either axis.
		if (state.getValue(RANMA) != Ranma.NONE) {
			return x ? RANMA_X : RANMA_Z;
		}
		return x ? SHAPE_X : SHAPE_Z;
	}

	@Override
	protected boolean isPathfindable(BlockState state, PathComputationType type) {
		// Pathfinding treats the lintel as impassable for every computation type, whatever the
		// chosen shape.
		return false;
	}

	@Override
	protected InteractionResult useItemOn(
			ItemStack stack,
			BlockState state,
			Level level,
			BlockPos pos,
			Player player,
			InteractionHand hand,
			BlockHitResult hit
	) {
		// An empty hand is handed on to useWithoutItem, which handles cycling.
		if (stack.isEmpty()) {
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		// Any other item, a lintel that already has a ranma, or a player who may not build falls
		// through to PASS, and nothing is consumed.
		if (stack.is(OukaItems.RANMA_TRANSOM) && state.getValue(RANMA) == Ranma.NONE && player.mayBuild()) {
			if (level instanceof ServerLevel server) {
				// UPDATE_ALL notifies neighbours and sends the new state to clients.
				server.setBlock(pos, state.setValue(RANMA, Ranma.FITTED), Block.UPDATE_ALL);
				stack.consume(1, player);
				server.playSound(null, pos, SoundType.WOOD.getPlaceSound(), SoundSource.BLOCKS, 1.0F, 0.9F);
				server.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
				return InteractionResult.SUCCESS_SERVER;
			}
			// The client only reports success so the hand swings; the real change arrives from the
			// server.
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		Ranma ranma = state.getValue(RANMA);
		// A bare lintel cannot be cycled by hand, so only fitting with the transom item leaves
		// NONE.
		if (ranma == Ranma.NONE || !player.mayBuild()) {
			return InteractionResult.PASS;
		}
		if (level instanceof ServerLevel server) {
			Ranma next = ranma.next();
			server.setBlock(pos, state.setValue(RANMA, next), Block.UPDATE_ALL);
			server.playSound(null, pos, SoundType.WOOD.getPlaceSound(), SoundSource.BLOCKS, 0.8F, 1.1F);
			if (player instanceof ServerPlayer serverPlayer) {
				// The message names next, the value just written, not the value the player clicked
				// on.
				serverPlayer.sendOverlayMessage(Component.translatable("ouka.washitsu.ranma", next.displayName()));
			}
			return InteractionResult.SUCCESS_SERVER;
		}
		return InteractionResult.SUCCESS;
	}
}
