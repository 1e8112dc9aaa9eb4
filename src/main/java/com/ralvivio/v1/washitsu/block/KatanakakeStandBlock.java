/*
 * A sword stand that fixes to the floor or to a horizontal wall, keeping up to SLOTS sword-tagged
 * items in a DisplaySlotsBlockEntity. Placement tries the player's nearest looking directions in
 * order and keeps the first state that can survive. updateShape re-checks support only when the
 * neighbour on supportSide changes: it removes the stand, or refreshes the NAGESHI flag through
 * WallHanging. Swords go into the lowest free slot, and an empty hand takes out the highest
 * occupied one, so the last sword placed is the first removed. State and items change only on the
 * server.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.display.DisplaySlotsBlockEntity;
import com.ralvivio.v1.washitsu.placement.WallHanging;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The katanakake — a sword stand that fixes to the floor or a wall and
 * holds up to two sword-tagged items.
 *
 * <p>Placement and retrieval are pure stack motion
 * ({@link DisplaySlotsBlockEntity}): items go into the lowest free slot and
 * come back out of the highest occupied one.
 */
public class KatanakakeStandBlock extends Block implements EntityBlock {
	/**
	 * On a wall, FACING points away from the wall: supportSide uses its opposite. On the floor, it
	 * points back toward the placing player.
	 */
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

	public static final EnumProperty<KatanakakeMount> ATTACH = EnumProperty.create("attach", KatanakakeMount.class);

	/** The stand's seat count, used for a newly created block entity. */
	public static final int SLOTS = 2;

	public static final double FLOOR_LOW_PX = 5.5;
	public static final double FLOOR_HIGH_PX = 9.5;
	public static final double FLOOR_REST_PX = 6.0;

	public static final double WALL_LOW_PX = 6.5;
	public static final double WALL_HIGH_PX = 10.5;
	public static final double WALL_REST_PX = 13.5;

	/**
	 * The floor mount is a 14×1×6 base plate with two 2×10×2 uprights at x 2..4 and 12..14.
	 */
	private static final Map<Direction, VoxelShape> FLOOR_SHAPES = Shapes.rotateHorizontal(Shapes.or(
		Block.box(1.0, 0.0, 5.0, 15.0, 1.0, 11.0),
		Block.box(2.0, 1.0, 7.0, 4.0, 11.0, 9.0),
		Block.box(12.0, 1.0, 7.0, 14.0, 11.0, 9.0)
	));
	/**
	 * The wall mount is two 2px arms from y 3 to 13, reaching z 12..16. In the unrotated form they
	 * sit against the z=16 face.
	 */
	private static final Map<Direction, VoxelShape> WALL_SHAPES = Shapes.rotateHorizontal(Shapes.or(
		Block.box(2.0, 3.0, 12.0, 4.0, 13.0, 16.0),
		Block.box(12.0, 3.0, 12.0, 14.0, 13.0, 16.0)
	));

	public KatanakakeStandBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// NAGESHI defaults to false; placement and updateShape set it for wall mounts only.
		registerDefaultState(
			stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(ATTACH, KatanakakeMount.FLOOR)
				.setValue(WallHanging.NAGESHI, false)
		);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, ATTACH, WallHanging.NAGESHI);
	}

	@Override
	public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
		// Directions come nearest first. For example, a player looking mostly north and slightly
		// down first gets a north wall state, facing south. If no wall can hold it, the next
		// direction, DOWN, gives a floor state. UP is skipped. Returning null when nothing
		// survives cancels the placement.
		for (Direction looking : context.getNearestLookingDirections()) {
			BlockState state;
			// The floor stand faces back toward the player.
			if (looking == Direction.DOWN) {
				state = defaultBlockState()
					.setValue(ATTACH, KatanakakeMount.FLOOR)
					.setValue(FACING, context.getHorizontalDirection().getOpposite());
			} else if (looking.getAxis().isHorizontal()) {
				// The support is the block the player looked at, so FACING is its opposite.
				// NAGESHI is tested with that same facing.
				state = defaultBlockState()
					.setValue(ATTACH, KatanakakeMount.WALL)
					.setValue(FACING, looking.getOpposite())
					.setValue(WallHanging.NAGESHI, WallHanging.onNageshi(
						context.getLevel(), context.getClickedPos(), looking.getOpposite()
					));
			} else {
				continue;
			}
			if (state.canSurvive(context.getLevel(), context.getClickedPos())) {
				return state;
			}
		}
		return null;
	}

	/** The face this stand fixes to. */
	static Direction supportSide(BlockState state) {
		// Floor stands rest on the block below. Wall stands rest on the block behind FACING, which
		// is the direction the player looked when placing.
		return state.getValue(ATTACH) == KatanakakeMount.FLOOR
			? Direction.DOWN
			: state.getValue(FACING).getOpposite();
	}

	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		// A floor stand needs the block below to have a sturdy top face.
		if (state.getValue(ATTACH) == KatanakakeMount.FLOOR) {
			BlockPos below = pos.below();
			return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
		}
		// A wall stand's support test is left entirely to WallHanging, given the stand's FACING.
		return WallHanging.supports(level, pos, state.getValue(FACING));
	}

	@Override
	protected BlockState updateShape(
		BlockState state,
		LevelReader level,
		ScheduledTickAccess ticks,
		BlockPos pos,
		Direction direction,
		BlockPos neighbourPos,
		BlockState neighbourState,
		RandomSource random
	) {
		// Changes on any other side skip straight to the default handling.
		if (direction == supportSide(state)) {
			if (!state.canSurvive(level, pos)) {
				// The stand has lost its wall or its floor.
				return Blocks.AIR.defaultBlockState();
			}
			// The support block changed but still holds, so the NAGESHI flag is recomputed against
			// it. Floor stands keep theirs untouched.
			if (state.getValue(ATTACH) == KatanakakeMount.WALL) {
				return state.setValue(
					WallHanging.NAGESHI,
					WallHanging.onNageshi(level, pos, state.getValue(FACING))
				);
			}
		}
		return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// The map is chosen by mount and the shape by FACING. Each map has an entry for every
		// horizontal direction.
		return (state.getValue(ATTACH) == KatanakakeMount.FLOOR ? FLOOR_SHAPES : WALL_SHAPES)
			.get(state.getValue(FACING));
	}

	//region Slot pacing

	public static boolean accepts(ItemStack stack) {
		// Empty stacks never count, even before the tag test.
		return !stack.isEmpty() && stack.is(ItemTags.SWORDS);
	}

	/** The lowest free slot, or {@code -1} when all are taken. */
	public static int nextFree(DisplaySlotsBlockEntity stand) {
		// For example, with slot 0 filled and slot 1 empty this returns 1; with both filled it
		// returns -1.
		for (int slot = 0; slot < stand.slots(); slot++) {
			if (stand.item(slot).isEmpty()) {
				return slot;
			}
		}
		return -1;
	}

	/** The highest occupied slot — LIFO retrieval — or {@code -1} when empty. */
	public static int lastTaken(DisplaySlotsBlockEntity stand) {
		// With both of two slots filled this returns 1, so the sword placed second comes out
		// first.
		for (int slot = stand.slots() - 1; slot >= 0; slot--) {
			if (!stand.item(slot).isEmpty()) {
				return slot;
			}
		}
		return -1;
	}
	//endregion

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
		if (stack.isEmpty()) {
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		// Only a sword in the main hand is seated. The block must also carry the display block
		// entity, or the use passes.
		if (hand == InteractionHand.OFF_HAND || !accepts(stack)
			|| !(level.getBlockEntity(pos) instanceof DisplaySlotsBlockEntity stand)) {
			return InteractionResult.PASS;
		}
		int slot = nextFree(stand);
		if (slot < 0) {
			// All slots occupied: decline without consuming.
			return InteractionResult.PASS;
		}
		if (level instanceof ServerLevel server) {
			// The slot is filled first; then consume removes one item from the hand.
			stand.put(slot, stack);
			stack.consume(1, player); // Creative leaves the hand untouched
			server.playSound(null, pos, OukaSounds.KATANAKAKE_REST, SoundSource.BLOCKS, 0.9F, 1.0F);
			server.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
			return InteractionResult.SUCCESS_SERVER;
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Without the display block entity there is nothing to retrieve.
		if (!(level.getBlockEntity(pos) instanceof DisplaySlotsBlockEntity stand)) {
			return InteractionResult.PASS;
		}
		int slot = lastTaken(stand);
		if (slot < 0) {
			return InteractionResult.PASS; // Nothing seated
		}
		if (level instanceof ServerLevel server) {
			// The taken item replaces whatever is in the main hand.
			player.setItemInHand(InteractionHand.MAIN_HAND, stand.take(slot));
			server.playSound(null, pos, OukaSounds.KATANAKAKE_REST, SoundSource.BLOCKS, 0.7F, 1.15F);
			server.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
			return InteractionResult.SUCCESS_SERVER;
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Each new stand gets SLOTS seats.
		return new DisplaySlotsBlockEntity(OukaBlockEntities.KATANAKAKE_STAND, pos, state, SLOTS);
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		// Only FACING turns; ATTACH and NAGESHI stay as they are.
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// Mirroring is turned into the rotation the mirror implies for the current FACING, then
		// applied through rotate.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}
}
