package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.garden.GoBoardBlockEntity;
import com.ralvivio.v1.washitsu.garden.GoBoardGrid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The kaya go/shogi board — a board on four short legs. One block, two
 * games, switched by {@link #MODE}. Go stones live in
 * {@link GoBoardBlockEntity}; shogi mode only clicks.
 */
public class KayaGoShogiBoardBlock extends Block implements EntityBlock {
	public static final EnumProperty<BoardMode> MODE = EnumProperty.create("mode", BoardMode.class);

	/** Top face height in px. */
	public static final double TOP_PX = 10.0;

	/**
	 * The top of the board body sits at 10px, matching TOP_PX.
	 */
	private static final VoxelShape SHAPE = Shapes.or(
		// The board body, inset 1px from the block sides
		Block.box(1.0, 4.0, 1.0, 15.0, 10.0, 15.0),
		// The four legs
		Block.box(2.0, 0.0, 2.0, 4.0, 4.0, 4.0),
		Block.box(12.0, 0.0, 2.0, 14.0, 4.0, 4.0),
		Block.box(2.0, 0.0, 12.0, 4.0, 4.0, 14.0),
		Block.box(12.0, 0.0, 12.0, 14.0, 4.0, 14.0)
	);

	public KayaGoShogiBoardBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(MODE, BoardMode.GO));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(MODE);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	/**
	 * The grid intersection under a top-face hit, or {@code -1} when the
	 * hit is not on the top face or misses the grid.
	 */
	public static int intersectionAt(BlockPos pos, BlockHitResult hit) {
		if (hit.getDirection() != Direction.UP) {
			return -1;
		}
		Vec3 at = hit.getLocation();
		// GoBoardGrid decides which pixel points count as intersections and returns -1 for misses.
		return GoBoardGrid.intersection((at.x - pos.getX()) * 16.0, (at.z - pos.getZ()) * 16.0);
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
		// Only an empty hand reaches useWithoutItem.
		return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (!player.mayBuild() || !(level.getBlockEntity(pos) instanceof GoBoardBlockEntity board)) {
			return InteractionResult.PASS;
		}
		boolean sneaking = player.isSecondaryUseActive();
		Direction face = hit.getDirection();
		// Sneak-using a side face switches between go and shogi and clears the board
		if (face.getAxis().isHorizontal()) {
			if (!sneaking) {
				return InteractionResult.PASS;
			}
			if (level instanceof ServerLevel server) {
				// The mode toggles between the two values; clearing the board drops any go stones
				// from the old game.
				BoardMode turned = state.getValue(MODE) == BoardMode.GO ? BoardMode.SHOGI : BoardMode.GO;
				server.setBlock(pos, state.setValue(MODE, turned), Block.UPDATE_ALL);
				board.clear();
				server.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.9F, 0.8F);
				server.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
				return InteractionResult.SUCCESS_SERVER;
			}
			return InteractionResult.SUCCESS;
		}
		if (face != Direction.UP) {
			return InteractionResult.PASS;
		}
		// Shogi pieces are not simulated: the top face only clicks
		if (state.getValue(MODE) == BoardMode.SHOGI) {
			if (level instanceof ServerLevel server) {
				click(server, pos, 0.8F, 1.0F);
				return InteractionResult.SUCCESS_SERVER;
			}
			return InteractionResult.SUCCESS;
		}
		int index = intersectionAt(pos, hit);
		// Sneaking removes and needs a stone at the spot; a normal click places and needs it
		// empty, otherwise the click passes.
		if (index < 0 || (sneaking ? board.stone(index) == 0 : board.stone(index) != 0)) {
			return InteractionResult.PASS;
		}
		if (level instanceof ServerLevel server) {
			if (sneaking) {
				board.remove(index);
				click(server, pos, 0.45F, 1.25F);
			} else {
				board.place(index);
				// Each stone clicks at a slightly randomized pitch
				click(server, pos, 0.8F, 0.95F + server.getRandom().nextFloat() * 0.1F);
			}
			server.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
			return InteractionResult.SUCCESS_SERVER;
		}
		return InteractionResult.SUCCESS;
	}

	private static void click(ServerLevel server, BlockPos pos, float volume, float pitch) {
		server.playSound(null, pos, OukaSounds.GO_STONE_CLICK, SoundSource.PLAYERS, volume, pitch);
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new GoBoardBlockEntity(pos, state);
	}
}
