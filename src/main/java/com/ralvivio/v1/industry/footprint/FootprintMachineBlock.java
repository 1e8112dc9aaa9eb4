package com.ralvivio.v1.industry.footprint;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A block that occupies a {@link FootprintLayout} instead of a single cell.
 *
 * <p>Handles whether the machine fits, how a part finds its controller, placing the remaining parts, and checking that every part is still
 * where it should be. When a part finds its neighbours missing, every remaining part of the machine is replaced with air.
 *
 * <p>The controller's block entity, the facing and any extra placement or integrity checks are filled in by each subclass.
 */
public abstract class FootprintMachineBlock extends BaseEntityBlock {

    protected FootprintMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * The part property must allow every value from 0 to parts() - 1, or setValue in setPlacedBy
     * fails for the higher parts.
     */
    protected abstract FootprintLayout layout();

    protected abstract IntegerProperty partProperty();

    /**
     * A fresh block entity for the controller part of this machine.
     */
    protected abstract @Nullable BlockEntity newController(BlockPos pos, BlockState state);

    /**
     * The way the machine with this state faces; {@code NORTH} unless a subclass records a facing.
     */
    public Direction facingOf(BlockState state) {
        return Direction.NORTH;
    }

    /**
     * The way a newly placed machine faces; {@code NORTH} unless a subclass decides otherwise.
     */
    public Direction placementFacing(BlockPlaceContext context) {
        return Direction.NORTH;
    }

    /**
     * Stamp the facing onto a part's state; unchanged unless a subclass records a facing.
     */
    protected BlockState withFacing(BlockState state, Direction facing) {
        return state;
    }

    /**
     * Anything beyond the cells themselves that stops the machine fitting, as a reason to show. Empty when there is nothing more.
     */
    protected Optional<Component> extraPlacementProblem(BlockPlaceContext context, BlockPos base, Direction facing) {
        return Optional.empty();
    }

    /**
     * The shape of a single part, in the block's own space.
     */
    protected VoxelShape partShape() {
        return Shapes.block();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every part, controller included, gets the same shape at its own cell.
        return partShape();
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        // No face of a part can hold up torches, buttons or other attached blocks.
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return false;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(partProperty());
    }

    public int partOf(BlockState state) {
        // Part 0 is always the controller; other values index the layout as in FootprintLayout.
        return state.getValue(partProperty());
    }

    public BlockPos basePos(BlockPos pos, BlockState state) {
        // Any part can find the controller position from its own index and facing alone.
        return layout().base(pos, facingOf(state), partOf(state));
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the controller part carries a block entity; the other parts find it through `controllerOf`.
        return partOf(state) == 0 ? newController(pos, state) : null;
    }

    /**
     * Whether this state is the controller part.
     */
    protected boolean isController(BlockState state) {
        return partOf(state) == 0;
    }

    /**
     * Why the machine cannot be placed with its base at {@code base}: a cell outside the build height or world border, a cell that cannot
     * be replaced, or something in the way. Empty when it fits.
     */
    public Optional<Component> placementProblem(BlockPlaceContext context, BlockPos base, Direction facing) {
        Level level = context.getLevel();
        FootprintLayout layout = layout();
        BlockState part = defaultBlockState();
        CollisionContext collision = CollisionContext.placementContext(context.getPlayer());
        // Stops at the first failing cell, so only one reason is ever reported; order is by part
        // index, controller first.
        for (int i = 0; i < layout.parts(); i++) {
            BlockPos pos = layout.cell(base, facing, i);
            if (level.isOutsideBuildHeight(pos)) {
                return Optional.of(Component.translatable("ouka.footprint.place.height"));
            }
            if (!level.getWorldBorder().isWithinBounds(pos) || !level.getBlockState(pos).canBeReplaced(context)) {
                return Optional.of(Component.translatable("ouka.footprint.place.space"));
            }
            // `canBeReplaced` only looks at the block in the cell; entities standing there are checked separately.
            if (!level.isUnobstructed(part, pos, collision)) {
                return Optional.of(Component.translatable("ouka.footprint.place.occupied"));
            }
        }
        // The subclass check runs only once every cell has passed.
        return extraPlacementProblem(context, base, facing);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = placementFacing(context);
        // Returning null cancels the placement, so the item is not used up when the machine does
        // not fit.
        if (placementProblem(context, context.getClickedPos(), facing).isPresent()) {
            return null;
        }
        return withFacing(defaultBlockState().setValue(partProperty(), 0), facing);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the server places the remaining parts, and only from the controller, so parts
        // placed here do not start another round.
        if (!(level instanceof ServerLevel serverLevel) || partOf(state) != 0) {
            return;
        }
        Direction facing = facingOf(state);
        FootprintLayout layout = layout();
        for (int i = 1; i < layout.parts(); i++) {
            BlockPos cell = layout.cell(pos, facing, i);
            // These flags skip neighbour updates, so a half-built machine never runs
            // neighborChanged and collapses on its own missing parts.
            serverLevel.setBlock(cell, withFacing(state.setValue(partProperty(), i), facing), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        // Neighbours are told only once every part has been placed, not once per cell as it lands.
        for (BlockPos cell : layout.cells(pos, facing)) {
            serverLevel.updateNeighborsAt(cell, this);
            serverLevel.getBlockState(cell).updateNeighbourShapes(serverLevel, cell, Block.UPDATE_ALL);
        }
    }

    /**
     * Whether the state is the given part of this machine at this facing.
     */
    protected boolean isPart(BlockState state, Direction facing, int part) {
        // Facing is compared as well as the index, so a part of another machine of the same block,
        // turned another way, does not count as a neighbour.
        return state.getBlock() == this && facingOf(state) == facing && partOf(state) == part;
    }

    /** Any condition a subclass adds beyond the parts standing. */
    protected boolean extraIntact(BlockGetter level, BlockPos pos, BlockState state) {
        return true;
    }

    /** Whether the expected neighbouring parts are in place and the subclass's own conditions hold. */
    protected boolean intact(BlockGetter level, BlockPos pos, BlockState state) {
        return neighboursIntact(level, pos, state) && extraIntact(level, pos, state);
    }

    protected boolean neighboursIntact(BlockGetter level, BlockPos pos, BlockState state) {
        Direction facing = facingOf(state);
        int part = partOf(state);
        // Sides that lead out of the footprint are skipped; whatever stands beyond the edge has no
        // effect on integrity.
        for (Direction side : Direction.values()) {
            int neighbour = layout().neighbour(part, facing, side);
            if (neighbour < 0) {
                continue;
            }
            if (!isPart(level.getBlockState(pos.relative(side)), facing, neighbour)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Remove every remaining part of the machine: the controller's block entity runs its removal side effects first, then each part still
     * in place is replaced with air and the neighbours are told.
     */
    protected void collapse(ServerLevel level, BlockPos pos, BlockState state) {
        Direction facing = facingOf(state);
        FootprintLayout layout = layout();
        // Works from any part, not only the controller, since the base is recovered from the
        // part's index.
        BlockPos base = layout.base(pos, facing, partOf(state));
        List<BlockPos> cells = layout.cells(base, facing);
        // Side effects run in a pass of their own, while every part is still standing, before any
        // cell is cleared.
        for (int i = 0; i < cells.size(); i++) {
            BlockPos cell = cells.get(i);
            BlockState existing = level.getBlockState(cell);
            // Only the controller has a block entity, and only when the cell still holds the
            // expected part 0.
            if (isPart(existing, facing, i) && i == 0) {
                BlockEntity blockEntity = level.getBlockEntity(cell);
                if (blockEntity != null) {
                    blockEntity.preRemoveSideEffects(cell, existing);
                }
            }
        }
        for (int i = 0; i < cells.size(); i++) {
            BlockPos cell = cells.get(i);
            // Only cells still holding the matching part are cleared; a block that has already
            // replaced a part is left alone.
            if (isPart(level.getBlockState(cell), facing, i)) {
                // No neighbour updates here, so parts cleared later in the loop do not trigger
                // collapse again part way through.
                level.setBlock(cell, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        for (BlockPos cell : cells) {
            // Neighbours are told once all cells are air, so each one sees the whole machine gone
            // at once.
            level.updateNeighborsAt(cell, Blocks.AIR);
            level.getBlockState(cell).updateNeighbourShapes(level, cell, Block.UPDATE_ALL);
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbourBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        // Collapse changes blocks, so it runs on the server only; the client follows through the
        // block updates sent.
        if (level.isClientSide() || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!intact(level, pos, state)) {
            collapse(serverLevel, pos, state);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // A missing part is only noted here; the removal itself happens in `tick`.
        Direction facing = facingOf(state);
        int part = partOf(state);
        int neighbour = layout().neighbour(part, facing, direction);
        // Only a side that leads to another part of the footprint can schedule the check; an outer
        // face never does.
        if (neighbour >= 0 && !isPart(neighbourState, facing, neighbour)) {
            // A one-tick delay, because updateShape cannot change other cells itself; tick checks
            // the whole part again before anything is removed.
            ticks.scheduleTick(pos, this, 1);
        }
        // The part's own state never changes here.
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Checked again, since the missing neighbour may have been put back before the tick ran.
        if (!intact(level, pos, state)) {
            collapse(level, pos, state);
        }
    }

    /** Handle a right-click on any part of the machine, on the server. */
    protected abstract InteractionResult openFrom(BlockState state, Level level, BlockPos pos, Player player);

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel)) {
            // The client reports success without acting, leaving the real handling to openFrom on
            // the server.
            return InteractionResult.SUCCESS;
        }
        return openFrom(state, level, pos, player);
    }

    protected @Nullable BlockEntity controllerOf(Level level, BlockPos pos, BlockState state) {
        // Null when the controller cell no longer holds a block entity, for example during a
        // collapse.
        return level.getBlockEntity(basePos(pos, state));
    }
}
