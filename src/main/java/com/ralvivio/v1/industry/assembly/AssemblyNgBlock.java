/*
 * Builds a 32-cell machine out of one block type. Each cell carries a facing and a PART index that
 * AssemblyNgLayout turns into a world offset, so any cell can find the logic cell (part 0). Only
 * the logic cell holds the block entity and the ticker. Placement is checked cell by cell before
 * the logic cell goes down, and setPlacedBy then fills the other 31 cells without updates and
 * notifies neighbours once at the end. Each cell watches its six sides through neighborChanged,
 * updateShape and a scheduled tick, and hand uses on any cell are routed to the logic cell's block
 * entity.
 */
package com.ralvivio.v1.industry.assembly;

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
 * The large assembly line: a multi-block machine of 32 cells, eight long, two wide and two high.
 *
 * <p>Placement is all-or-nothing (see {@link AssemblyNgLayout}). Breaking any cell clears the rest.
 */
public class AssemblyNgBlock extends BaseEntityBlock {
    /**
     * The direction the machine runs along from its logic cell; it decides every part's world
     * offset, so all 32 cells of one machine must share one value.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    /** Which cell this is: 0 is the logic cell; everything else is physical plant. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, AssemblyNgLayout.PARTS - 1);

    /**
     * The default state is the logic cell facing north; getStateForPlacement replaces the facing
     * with the player's horizontal direction.
     */
    public AssemblyNgBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, AssemblyNgLayout.BASE));
    }

    @Override
    public MapCodec<AssemblyNgBlock> codec() {
        return simpleCodec(AssemblyNgBlock::new);
    }

    /**
     * Only FACING turns and PART stays, because part indices are measured relative to the facing
     * and keep their meaning under rotation.
     */
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    /**
     * Mirroring is done as the rotation that takes the current facing to its mirrored one, so PART
     * is left alone just as in rotate.
     */
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    // --- Structure -----------------------------------------------------------------------------

    /** The logic cell of the machine that {@code state} at {@code pos} is part of. */
    public static BlockPos basePos(BlockPos pos, BlockState state) {
        // Worked example: part 13 has along 13/4 = 3, across 13/2 % 2 = 0 and level 13 % 2 = 1, so
        // its logic cell is one block down and three blocks against the facing.
        return AssemblyNgLayout.base(pos, state.getValue(FACING), state.getValue(PART));
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every cell other than the logic cell returns null, so the machine's state is reached
        // only through basePos.
        return state.getValue(PART) == AssemblyNgLayout.BASE ? new AssemblyNgBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Non-logic cells never tick; createTickerHelper gives a ticker only when type is the
        // registered ASSEMBLY_LINE_NG type.
        if (state.getValue(PART) != AssemblyNgLayout.BASE) return null;
        return createTickerHelper(type, OukaBlockEntities.ASSEMBLY_LINE_NG,
                (lvl, pos, st, be) -> AssemblyNgBlockEntity.serverTick(lvl, pos, st, be));
    }

    // --- Placement -----------------------------------------------------------------------------

    /**
     * Why a placement is impossible, or empty when it is good: the build limit, a cell that is
     * outside the border or not replaceable, or an obstructing entity.
     */
    public Optional<Component> placementProblem(BlockPlaceContext context, BlockPos base, Direction facing) {
        Level level = context.getLevel();
        // The logic-cell state is used for the obstruction test at every cell; getShape is a full
        // block for every state, so the test matches each real part.
        BlockState part = defaultBlockState().setValue(FACING, facing);
        CollisionContext collision = CollisionContext.placementContext(context.getPlayer());
        // Cells come in layout order, logic cell first, and the first failing cell decides the
        // message; at each cell, build height is tested first, then border and replaceability,
        // then entities.
        for (BlockPos cell : AssemblyNgLayout.cells(base, facing)) {
            if (level.isOutsideBuildHeight(cell)) {
                return Optional.of(Component.translatable("ouka.assembly_ng.place.height"));
            }
            if (!level.getWorldBorder().isWithinBounds(cell) || !level.getBlockState(cell).canBeReplaced(context)) {
                return Optional.of(Component.translatable("ouka.assembly_ng.place.space"));
            }
            if (!level.isUnobstructed(part, cell, collision)) {
                return Optional.of(Component.translatable("ouka.assembly_ng.place.occupied"));
            }
        }
        return Optional.empty();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked position becomes the logic cell and the player's horizontal direction
        // becomes the facing, so the machine extends the way the player looks.
        Direction facing = context.getHorizontalDirection();
        // Returning null makes the placement fail and places nothing.
        return placementProblem(context, context.getClickedPos(), facing).isPresent()
                ? null
                : defaultBlockState().setValue(FACING, facing).setValue(PART, AssemblyNgLayout.BASE);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the server builds the remaining cells, and only starting from a logic-cell state;
        // clients receive them through the UPDATE_CLIENTS flag below.
        if (!(level instanceof ServerLevel server) || state.getValue(PART) != AssemblyNgLayout.BASE) return;
        Direction facing = state.getValue(FACING);
        // Place every other cell without neighbour updates, then notify once they all exist.
        for (int part = 1; part < AssemblyNgLayout.PARTS; part++) {
            // Parts start at 1 because the logic cell already stands. With neighbour updates here,
            // a cell placed earlier would run neighborChanged, find a later cell still missing and
            // remove itself.
            server.setBlock(AssemblyNgLayout.cell(pos, facing, part), state.setValue(PART, part),
                    Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        // By now all 32 cells exist, so each cell's own check passes, and the blocks around the
        // machine get their neighbour and shape updates.
        for (BlockPos cell : AssemblyNgLayout.cells(pos, facing)) {
            server.updateNeighborsAt(cell, this);
            server.getBlockState(cell).updateNeighbourShapes(server, cell, Block.UPDATE_ALL);
        }
    }

    // --- Multi-block integrity -----------------------------------------------------------------

    static boolean isPart(BlockState state, Direction facing, int part) {
        // The block type is tested first, so getValue is never called on a state that lacks FACING
        // or PART.
        return state.getBlock() instanceof AssemblyNgBlock
                && state.getValue(FACING) == facing
                && state.getValue(PART) == part;
    }

    /** Whether a whole machine with {@code base} at its logic cell is standing. */
    public static boolean isWhole(BlockGetter level, BlockPos base, Direction facing) {
        // Visits parts 0 to 31 and stops at the first cell that is missing, is another block,
        // faces another way or holds a different index.
        for (int part = 0; part < AssemblyNgLayout.PARTS; part++) {
            if (!isPart(level.getBlockState(AssemblyNgLayout.cell(base, facing, part)), facing, part)) return false;
        }
        return true;
    }

    /** Whether the neighbours of {@code state} still hold the expected cells. */
    static boolean neighboursIntact(BlockGetter level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        int part = state.getValue(PART);
        for (Direction side : Direction.values()) {
            // For part 0 facing north: up gives part 1, north gives part 4 and east (clockwise)
            // gives part 2; down, south and west give -1 and are skipped, because those are outer
            // faces.
            int expected = AssemblyNgLayout.neighbour(part, facing, side);
            if (expected < 0) continue;
            if (!isPart(level.getBlockState(pos.relative(side)), facing, expected)) return false;
        }
        return true;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbourBlock,
            @Nullable Orientation orientation, boolean movedByPiston) {
        if (level.isClientSide()) return;
        // removeBlock notifies the adjacent cells, which run this same check, fail it and remove
        // themselves in turn, until the whole machine is gone.
        if (!neighboursIntact(level, pos, state)) level.removeBlock(pos, false);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Do not remove anything during a shape update; check again on a scheduled tick.
        int expected = AssemblyNgLayout.neighbour(state.getValue(PART), state.getValue(FACING), direction);
        // Only a side that should hold a part is checked, so blocks placed against an outer face
        // do nothing. The state comes back unchanged, and the tick reruns the full six-side check.
        if (expected >= 0 && !isPart(neighbourState, state.getValue(FACING), expected)) {
            ticks.scheduleTick(pos, this, 1);
        }
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A cell is removed only if a mismatch still stands one tick after it was seen.
        if (!neighboursIntact(level, pos, state)) level.removeBlock(pos, false);
    }

    // --- Insertion and collection --------------------------------------------------------------

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // On the client an empty hand gives TRY_WITH_EMPTY_HAND so the use falls through to
        // useWithoutItem; a held item reports SUCCESS and leaves the outcome to the server.
        if (!(level instanceof ServerLevel server)) return stack.isEmpty()
                ? InteractionResult.TRY_WITH_EMPTY_HAND
                : InteractionResult.SUCCESS;
        // Whichever cell is clicked, the logic cell's block entity is used. A missing entity or a
        // refused item falls through to useWithoutItem, which collects output or opens the menu.
        if (!(level.getBlockEntity(basePos(pos, state)) instanceof AssemblyNgBlockEntity line)
                || !line.accepts(server, stack)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // insertByHand returns how many items it took; 0 or less means nothing fit, which is shown
        // as an overlay message while the use still counts as handled.
        int taken = line.insertByHand(stack);
        if (taken <= 0) {
            player.sendOverlayMessage(Component.translatable("ouka.assembly_ng.full"));
            return InteractionResult.SUCCESS_SERVER;
        }
        // Creative players keep their stack; otherwise exactly the taken count is removed.
        if (!player.getAbilities().instabuild) stack.shrink(taken);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!(level instanceof ServerLevel)) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(basePos(pos, state)) instanceof AssemblyNgBlockEntity line)) {
            return InteractionResult.PASS;
        }
        // While a result waits, an empty-hand use takes it; otherwise the menu opens.
        ItemStack made = line.takeOutput();
        if (!made.isEmpty()) {
            // Inventory.add shrinks made by what it stores, so whatever is left afterwards is
            // dropped at the player rather than lost.
            player.getInventory().add(made);
            if (!made.isEmpty()) player.spawnAtLocation((ServerLevel) level, made);
            return InteractionResult.SUCCESS_SERVER;
        }
        // The block entity itself is passed to openMenu as the menu provider.
        if (player instanceof ServerPlayer serverPlayer) serverPlayer.openMenu(line);
        return InteractionResult.SUCCESS_SERVER;
    }

    // --- Rendering -----------------------------------------------------------------------------

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block model is not drawn for any cell, but getShape still gives every cell a
        // full-block outline and collision.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        // With an empty support shape, no face of any cell counts as sturdy for blocks that need
        // support from it.
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs never plan paths through any cell, for every computation type.
        return false;
    }
}
