package com.ralvivio.v1.industry.assembly.cell;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Precision Assembly Cell: one solid 3x3x3 multiblock.
 *
 * All 27 cells of the volume are the same block; each stores its index within
 * the volume in the {@link PrecisionAssemblyCellBlock#PART} property, and only
 * part 0 carries the block entity. A cell whose face neighbours no longer
 * match removes itself, so losing one block takes down the whole shell.
 */
public class PrecisionAssemblyCellBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    /** Index of this cell within the volume. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 26);

    public PrecisionAssemblyCellBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, 0));
    }

    @Override
    public MapCodec<PrecisionAssemblyCellBlock> codec() {
        return simpleCodec(PrecisionAssemblyCellBlock::new);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring only changes FACING; PART stays the same, since the layout derives every
        // position from FACING and PART.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    /** The position of part 0, which holds the block entity. */
    public static BlockPos basePos(BlockPos pos, BlockState state) {
        // Any cell can find the block entity from its own position, FACING and PART, so
        // interaction works on all 27 cells.
        return PrecisionAssemblyCellLayout.base(pos, state.getValue(FACING), state.getValue(PART));
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs never plan paths through the volume.
        return false;
    }

    /** The cells render nothing themselves. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /** Only part 0 carries the block entity. */
    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Parts 1 to 26 have no block entity, so any lookup must go through basePos.
        return state.getValue(PART) == 0 ? new PrecisionAssemblyCellBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only part 0 ticks, so the volume runs once per tick and not 27 times.
        if (state.getValue(PART) != 0) {
            return null;
        }
        return createTickerHelper(type, OukaBlockEntities.PRECISION_ASSEMBLY_CELL, (l, p, s, be) -> PrecisionAssemblyCellBlockEntity.serverTick(l, p, s, be));
    }

    /**
     * Why the whole volume cannot be placed here, if anything: every cell must
     * lie inside the build height and the world border, be replaceable, and
     * not intersect an entity's collision.
     */
    public Optional<Component> placementProblem(BlockPlaceContext context, BlockPos base, Direction facing) {
        Level level = context.getLevel();
        BlockState part = defaultBlockState().setValue(FACING, facing);
        CollisionContext collision = CollisionContext.placementContext(context.getPlayer());
        // Returns the first problem found; height is tested first because reading a state outside
        // build height is meaningless.
        for (BlockPos cell : PrecisionAssemblyCellLayout.cells(base, facing)) {
            if (level.isOutsideBuildHeight(cell)) {
                return Optional.of(Component.translatable("ouka.precision_assembly_cell.place.height"));
            }
            if (!level.getWorldBorder().isWithinBounds(cell) || !level.getBlockState(cell).canBeReplaced(context)) {
                return Optional.of(Component.translatable("ouka.precision_assembly_cell.place.space"));
            }
            // Tested with the FACING of the placed volume, because entity collision is checked
            // against the cell state that will actually be set.
            if (!level.isUnobstructed(part, cell, collision)) {
                return Optional.of(Component.translatable("ouka.precision_assembly_cell.place.occupied"));
            }
        }
        return Optional.empty();
    }

    /** Refuses the placement outright when any cell of the volume is blocked. */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection();
        // Returning null cancels the whole placement, so a partial volume is never set by placing.
        if (placementProblem(context, context.getClickedPos(), facing).isPresent()) {
            return null;
        }
        return defaultBlockState().setValue(FACING, facing).setValue(PART, 0);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs only on the server and only for part 0, so filling the other 26 cells here does not
        // call this again for them.
        if (!(level instanceof ServerLevel server) || state.getValue(PART) != 0) {
            return;
        }
        Direction facing = state.getValue(FACING);
        // The other cells are filled without neighbour updates; neighbours are
        // notified once all cells exist.
        for (int part = 1; part < 27; part++) {
            server.setBlock(
                    PrecisionAssemblyCellLayout.cell(pos, facing, part),
                    state.setValue(PART, part),
                    Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE
            );
        }
        // This runs after every cell exists, so no cell removes itself while its neighbours are
        // still being placed.
        for (BlockPos cell : PrecisionAssemblyCellLayout.cells(pos, facing)) {
            server.updateNeighborsAt(cell, this);
            BlockState updated = server.getBlockState(cell);
            updated.updateNeighbourShapes(server, cell, Block.UPDATE_ALL);
        }
    }

    /** Whether {@code state} is the cell at {@code part} of {@code facing}. */
    static boolean isPart(BlockState state, Direction facing, int part) {
        return state.getBlock() instanceof PrecisionAssemblyCellBlock
                && state.getValue(FACING) == facing
                && state.getValue(PART) == part;
    }

    /** Whether all 27 cells are present with matching orientation and parts. */
    public static boolean isWhole(BlockGetter level, BlockPos base, Direction facing) {
        for (int part = 0; part < 27; part++) {
            if (!isPart(level.getBlockState(PrecisionAssemblyCellLayout.cell(base, facing, part)), facing, part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the face-adjacent cells inside the volume still hold the
     * matching parts; diagonals are not checked.
     */
    static boolean neighboursIntact(BlockGetter level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        int part = state.getValue(PART);
        for (Direction side : Direction.values()) {
            // A negative expected value means that side faces out of the volume, so nothing there
            // is checked.
            int expected = PrecisionAssemblyCellLayout.neighbour(part, facing, side);
            if (expected >= 0 && !isPart(level.getBlockState(pos.relative(side)), facing, expected)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, @Nullable Orientation orientation, boolean movedByPiston) {
        // The client leaves removal to the server. Removing one cell changes its neighbours in
        // turn, which is how the whole shell falls.
        if (!level.isClientSide() && !neighboursIntact(level, pos, state)) {
            level.removeBlock(pos, false);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Removal is deferred to a scheduled tick rather than done during the
        // shape update.
        int part = state.getValue(PART);
        Direction facing = state.getValue(FACING);
        int expected = PrecisionAssemblyCellLayout.neighbour(part, facing, direction);
        if (expected >= 0 && !isPart(neighborState, facing, expected)) {
            // One tick later, tick rechecks every face before removing the cell, so a mismatch
            // that was already repaired by then leaves the cell in place.
            ticks.scheduleTick(pos, this, 1);
        }
        // The state is returned unchanged; a shape update never removes the cell directly.
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!neighboursIntact(level, pos, state)) {
            level.removeBlock(pos, false);
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server)) {
            // The client answers success for a held item; the server decides.
            return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.SUCCESS;
        }
        // The item is only taken when the base entity exists and accepts that stack; anything else
        // falls through to opening the menu.
        if (level.getBlockEntity(basePos(pos, state)) instanceof PrecisionAssemblyCellBlockEntity cell
                && cell.accepts(server, stack)) {
            int taken = cell.insertByHand(stack);
            // A full cell reports success with the message, so the held item is not used for
            // anything else this turn.
            if (taken <= 0) {
                player.sendOverlayMessage(Component.translatable("ouka.precision_assembly_cell.full"));
                return InteractionResult.SUCCESS_SERVER;
            }
            // Creative players keep the stack; taken only affects survival counts.
            if (!player.getAbilities().instabuild) {
                stack.shrink(taken);
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        // Anything else held falls through to a bare-hand use, which opens the menu.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel)) {
            return InteractionResult.SUCCESS;
        }
        // The menu is that of part 0, wherever the player clicked.
        if (level.getBlockEntity(basePos(pos, state)) instanceof PrecisionAssemblyCellBlockEntity cell) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.openMenu(cell);
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        // A cell without a block entity at its base opens nothing.
        return InteractionResult.PASS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every cell is a full cube for outline and collision, even though it renders nothing.
        return Shapes.block();
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        // An empty support shape means nothing can be attached to or rest on the cell faces by
        // their shape.
        return Shapes.empty();
    }
}
