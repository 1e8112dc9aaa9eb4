package com.ralvivio.v1.industry.thermal;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The TPV thermal cell: a 3x3 array of panels carried as one footprint
 * block, the centre part holding the block entity and every other part
 * pointing back at it through its {@link #PART} index. The tile lies flat
 * against a mounting surface; {@link #FACING} points away from it.
 *
 * <p>Placement demands a free 3x3 patch with a sturdy mounting face behind
 * every one of the nine parts. A part that loses its support or one of its
 * sibling neighbours collapses the whole array.</p>
 */
public class TpvThermalCellBlock extends BaseEntityBlock {

	/** The face direction; each part's support lies opposite it. */
	public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

	/** The array side in parts. */
	public static final int SIDE = 3;

	/** The part count. */
	public static final int PARTS = SIDE * SIDE;

	/** The centre part index, the one carrying the block entity. */
	public static final int CENTRE = PARTS / 2;

	/**
	 * Index p maps to column p / SIDE along U and row p % SIDE along V; with SIDE 3 the centre is
	 * 4, at (1, 1).
	 */
	public static final IntegerProperty PART = IntegerProperty.create("part", 0, PARTS - 1);

	private static final VoxelShape DOWN = Block.box(0, 0, 0, 16, 3, 16);
	private static final VoxelShape UP = Block.box(0, 13, 0, 16, 16, 16);
	private static final VoxelShape NORTH = Block.box(0, 0, 0, 16, 16, 3);
	private static final VoxelShape SOUTH = Block.box(0, 0, 13, 16, 16, 16);
	private static final VoxelShape WEST = Block.box(0, 0, 0, 3, 16, 16);
	private static final VoxelShape EAST = Block.box(13, 0, 0, 16, 16, 16);

	public TpvThermalCellBlock(BlockBehaviour.Properties properties) {
		super(properties);
		this.registerDefaultState(this.stateDefinition.any()
				.setValue(FACING, Direction.UP)
				.setValue(PART, CENTRE));
	}

	@Override
	public MapCodec<TpvThermalCellBlock> codec() {
		return simpleCodec(TpvThermalCellBlock::new);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, PART);
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	/**
	 * The array's U axis (the part index divided by {@link #SIDE}): east for
	 * a floor or ceiling tile, otherwise the clockwise turn of the facing.
	 */
	public static Direction uOf(final Direction facing) {
		// For a wall tile the clockwise turn keeps U in the horizontal plane, perpendicular to the
		// facing, so U, V and the facing are always three distinct axes.
		return facing.getAxis() == Direction.Axis.Y ? Direction.EAST : facing.getClockWise();
	}

	/** The array's V axis (the part index modulo {@link #SIDE}). */
	public static Direction vOf(final Direction facing) {
		return facing.getAxis() == Direction.Axis.Y ? Direction.SOUTH : Direction.UP;
	}

	/** The world position of a part, given the centre and the facing. */
	public static BlockPos cell(final BlockPos centre, final Direction facing, final int part) {
		final int u = part / SIDE;
		final int v = part % SIDE;
		// U and V run 0..2, so subtracting 1 gives offsets -1..1 from the centre; part 0 is one
		// step against U and one against V.
		return centre.relative(uOf(facing), u - 1).relative(vOf(facing), v - 1);
	}

	/**
	 * The part adjacent to {@code part} on side {@code from} along U/V, or
	 * -1 off the array edge or for any other side.
	 */
	public static int neighbour(final int part, final Direction facing, final Direction from) {
		final int u = part / SIDE;
		final int v = part % SIDE;
		if (from == uOf(facing)) {
			// Stepping one along U adds SIDE to the index; part 7 (u 2) has nothing further on
			// that side.
			return u + 1 < SIDE ? part + SIDE : -1;
		}
		if (from == uOf(facing).getOpposite()) {
			return u > 0 ? part - SIDE : -1;
		}
		if (from == vOf(facing)) {
			return v + 1 < SIDE ? part + 1 : -1;
		}
		if (from == vOf(facing).getOpposite()) {
			return v > 0 ? part - 1 : -1;
		}
		// The facing and its opposite are not array sides, so they report no neighbour.
		return -1;
	}

	/** The centre position implied by any one part's coordinates. */
	public static BlockPos centreOf(final BlockPos pos, final Direction facing, final int part) {
		final int u = part / SIDE;
		final int v = part % SIDE;
		// This undoes cell: cell(centreOf(pos, f, p), f, p) is pos again for any part p.
		return pos.relative(uOf(facing), 1 - u).relative(vOf(facing), 1 - v);
	}

	@Override
	protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
		return supportOf(level, pos, state.getValue(FACING));
	}

	/**
	 * Whether the block behind {@code pos} (opposite the facing) offers a
	 * sturdy face towards it.
	 */
	private static boolean supportOf(final BlockGetter level, final BlockPos pos, final Direction facing) {
		final BlockPos support = pos.relative(facing.getOpposite());
		// The support must be sturdy on the side that faces the part, which is the facing itself.
		return level.getBlockState(support).isFaceSturdy(level, support, facing);
	}

	/**
	 * Why a 3x3 array facing {@code facing} may not be placed around
	 * {@code centre}, or empty when it fits: every part must be inside the
	 * build height, inside the world border, on a replaceable block and
	 * backed by a sturdy support.
	 */
	public Optional<Component> placementProblem(final BlockPlaceContext context, final BlockPos centre,
			final Direction facing) {
		for (int part = 0; part < PARTS; part++) {
			final BlockPos pos = cell(centre, facing, part);
			// Checks run in part order and the first failing part decides which message comes
			// back, so one call names one problem only.
			if (context.getLevel().isOutsideBuildHeight(pos)) {
				return Optional.of(Component.translatable("ouka.footprint.place.height"));
			}
			if (!context.getLevel().getWorldBorder().isWithinBounds(pos)
					|| !context.getLevel().getBlockState(pos).canBeReplaced(context)) {
				return Optional.of(Component.translatable("ouka.footprint.place.space"));
			}
			if (!supportOf(context.getLevel(), pos, facing)) {
				return Optional.of(Component.translatable("ouka.tpv_thermal_cell.place.support"));
			}
		}
		return Optional.empty();
	}

	@Override
	public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
		// The clicked face becomes the facing, so the block clicked on is the support of the
		// centre part.
		final Direction facing = context.getClickedFace();
		if (placementProblem(context, context.getClickedPos(), facing).isPresent()) {
			return null;
		}
		return this.defaultBlockState()
				.setValue(FACING, facing)
				.setValue(PART, CENTRE);
	}

	@Override
	public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state,
			final @Nullable LivingEntity placer, final ItemStack stack) {
		super.setPlacedBy(level, pos, state, placer, stack);
		// Only the centre placement spreads the array; a non-centre state reaching here never
		// places siblings.
		if (!(level instanceof ServerLevel server) || state.getValue(PART) != CENTRE) {
			return;
		}
		final Direction facing = state.getValue(FACING);
		for (int part = 0; part < PARTS; part++) {
			if (part != CENTRE) {
				// Each part is set without neighbour updates, so a part placed early cannot see
				// its later siblings missing and collapse the array while it is still being built.
				server.setBlock(cell(pos, facing, part), state.setValue(PART, part),
						Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
			}
		}
		// The parts were set without neighbour updates; notify around the
		// whole array once it is complete.
		for (int part = 0; part < PARTS; part++) {
			final BlockPos cellPos = cell(pos, facing, part);
			server.updateNeighborsAt(cellPos, this);
			// Shape updates run here because the flags on the parts skipped them.
			server.getBlockState(cellPos).updateNeighbourShapes(server, cellPos, UPDATE_ALL);
		}
	}

	private static BlockPos centreFor(final BlockPos pos, final BlockState state) {
		return centreOf(pos, state.getValue(FACING), state.getValue(PART));
	}

	private static boolean isPart(final BlockState state, final Direction facing, final int part) {
		return state.getBlock() instanceof TpvThermalCellBlock
				&& state.getValue(FACING) == facing
				&& state.getValue(PART) == part;
	}

	/**
	 * Whether every in-array neighbour of this part along U/V is the
	 * expected sibling part with the same facing.
	 */
	private static boolean neighboursIntact(final BlockGetter level, final BlockPos pos, final BlockState state) {
		final Direction facing = state.getValue(FACING);
		final int part = state.getValue(PART);
		for (final Direction from : new Direction[] {
				uOf(facing), uOf(facing).getOpposite(), vOf(facing), vOf(facing).getOpposite() }) {
			final int expected = neighbour(part, facing, from);
			if (expected < 0) {
				continue;
			}
			// A sibling with another facing or index counts as missing, so two arrays touching
			// edge to edge never pass as one.
			if (!isPart(level.getBlockState(pos.relative(from)), facing, expected)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Dissolve the array around {@code pos}. The centre's block entity gets
	 * its removal side effects first (which pop the single item for the
	 * set), then every part still belonging to this array is cleared to air
	 * and the neighbours of each part are notified.
	 */
	private static void collapse(final ServerLevel level, final BlockPos pos, final BlockState state) {
		final Direction facing = state.getValue(FACING);
		final BlockPos centre = centreOf(pos, facing, state.getValue(PART));
		final BlockState centreState = level.getBlockState(centre);
		// The item drop only fires if the centre still stands here; if the centre is already gone,
		// the remaining parts are cleared with nothing dropped.
		if (isPart(centreState, facing, CENTRE)) {
			final BlockEntity be = level.getBlockEntity(centre);
			if (be != null) {
				// Side effects run before clearing, while the centre and its entity still exist at
				// this position.
				be.preRemoveSideEffects(centre, centreState);
			}
		}
		for (int part = 0; part < PARTS; part++) {
			final BlockPos cell = cell(centre, facing, part);
			// Only cells still holding the expected part are cleared, so blocks that replaced a
			// missing part stay.
			if (isPart(level.getBlockState(cell), facing, part)) {
				// Air is set without neighbour updates so the siblings do not start collapsing
				// again one by one; all nine positions are notified together afterwards.
				level.setBlock(cell, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
			}
		}
		for (int part = 0; part < PARTS; part++) {
			final BlockPos cellPos = cell(centre, facing, part);
			level.updateNeighborsAt(cellPos, Blocks.AIR);
			level.getBlockState(cellPos).updateNeighbourShapes(level, cellPos, UPDATE_ALL);
		}
	}

	@Override
	protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos,
			final Block neighbourBlock, final @Nullable Orientation orientation, final boolean movedByPiston) {
		// The check returns at once when any in-array neighbour is wrong, so removing one part
		// collapses the rest through this path.
		if (!level.isClientSide() && level instanceof ServerLevel server
				&& !neighboursIntact(level, pos, state)) {
			collapse(server, pos, state);
		}
	}

	@Override
	protected BlockState updateShape(final BlockState state, final LevelReader level, final ScheduledTickAccess ticks,
			final BlockPos pos, final Direction direction, final BlockPos neighbourPos,
			final BlockState neighbourState, final RandomSource random) {
		if (!state.canSurvive(level, pos)) {
			// Support loss is only scheduled from here, since this method can only return a state;
			// the tick rechecks both conditions before collapsing.
			ticks.scheduleTick(pos, this, 1);
		}
		return state;
	}

	/** The delayed collapse; see {@link #neighborChanged} for the inline one. */
	@Override
	protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos,
			final RandomSource random) {
		if (!state.canSurvive(level, pos) || !neighboursIntact(level, pos, state)) {
			collapse(level, pos, state);
		}
	}

	/*
	 * Every part has the same thin slab against its support, rotated to the
	 * facing.
	 */
	@Override
	protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos,
			final CollisionContext context) {
		return switch (state.getValue(FACING)) {
			// The slab sits against the support, on the side opposite the facing.
			case DOWN -> UP;
			case UP -> DOWN;
			case NORTH -> SOUTH;
			case SOUTH -> NORTH;
			case WEST -> EAST;
			case EAST -> WEST;
		};
	}

	/* The parts offer no support to other blocks. */
	@Override
	protected VoxelShape getBlockSupportShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
		// Nothing can rest on the array or hang off it, even though each part has a collision
		// slab.
		return Shapes.empty();
	}

	/** The block model is not drawn; the cell is rendered separately. */
	@Override
	protected RenderShape getRenderShape(final BlockState state) {
		return RenderShape.INVISIBLE;
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
		// Other parts hold no entity; reads from them go through centreFor.
		return state.getValue(PART) == CENTRE ? new TpvThermalCellBlockEntity(pos, state) : null;
	}

	/**
	 * Only the centre part carries an entity and a ticker: the client tick
	 * on the client, the server tick on the server.
	 */
	@Override
	public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level,
			final BlockState state, final BlockEntityType<T> type) {
		if (state.getValue(PART) != CENTRE) {
			return null;
		}
		return level.isClientSide()
				? createTickerHelper(type, OukaBlockEntities.TPV_THERMAL_CELL, (lvl, pos, st, be) -> be.clientTick())
				: createTickerHelper(type, OukaBlockEntities.TPV_THERMAL_CELL,
						(lvl, pos, st, be) -> be.tick((ServerLevel) lvl));
	}

	/** Right-click opens the cell's GUI, from any part of the array. */
	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
			final Player player, final BlockHitResult hit) {
		if (player instanceof ServerPlayer serverPlayer
				&& level.getBlockEntity(centreFor(pos, state)) instanceof TpvThermalCellBlockEntity be) {
			serverPlayer.openMenu(be);
			return InteractionResult.SUCCESS_SERVER;
		}
		return InteractionResult.SUCCESS;
	}
}
