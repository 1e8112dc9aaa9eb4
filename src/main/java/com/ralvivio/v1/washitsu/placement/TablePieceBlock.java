package com.ralvivio.v1.washitsu.placement;

import com.ralvivio.v1.washitsu.block.ZelkovaChabudaiBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A piece of tableware that stands on the floor or on a {@link ZelkovaChabudaiBlock}. On a table it
 * sits in the block above the table and is drawn lowered onto the tabletop ({@link #ON_TABLE}).
 */
public abstract class TablePieceBlock extends Block implements EntityBlock {
    /** Whether the piece rests on the table in the block below. */
    public static final BooleanProperty ON_TABLE = BooleanProperty.create("on_table");

    protected TablePieceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ON_TABLE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ON_TABLE);
    }

    /** The outline standing on the floor. */
    protected abstract VoxelShape floorShape();

    /** The outline resting on a table: below this block, on the tabletop. */
    protected abstract VoxelShape tableShape();

    private static boolean tableBelow(BlockGetter level, BlockPos pos) {
        // Any ZelkovaChabudaiBlock counts as a table, whatever the shape of its top.
        return level.getBlockState(pos.below()).getBlock() instanceof ZelkovaChabudaiBlock;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // ON_TABLE is set from the block below when the piece is placed.
        BlockState state = defaultBlockState().setValue(ON_TABLE, tableBelow(context.getLevel(), context.getClickedPos()));
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // A table below always counts. Without one, the centre of the top face below must be
        // sturdy.
        return tableBelow(level, pos) || Block.canSupportCenter(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // For example, a table swapped for a stone block keeps the piece but switches it to the
        // floor shape.
        if (direction == Direction.DOWN) {
            // A piece whose table or floor goes falls with it; otherwise it follows the table's presence.
            return state.canSurvive(level, pos)
                    ? state.setValue(ON_TABLE, tableBelow(level, pos))
                    : Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The table outline reaches below this block, down onto the tabletop.
        return state.getValue(ON_TABLE) ? tableShape() : floorShape();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Every piece is drawn by GeckoLib from its block entity.
        return RenderShape.INVISIBLE;
    }

    /**
     * A hit on a table that lands on the piece above it is retargeted to the piece, so the player aims
     * at (and breaks) the piece rather than the table; any other hit is returned unchanged.
     */
    public static BlockHitResult aimed(Level level, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        // Only a block hit on a table that ZelkovaChabudaiBlock.pieceHit accepts is moved. Every
        // other hit passes through.
        if (hit.getType() != BlockHitResult.Type.BLOCK
                || !(level.getBlockState(pos).getBlock() instanceof ZelkovaChabudaiBlock)
                || !ZelkovaChabudaiBlock.pieceHit(level, pos, hit)) {
            return hit;
        }
        // Keeps the hit point, face and inside flag. Only the block position moves up one.
        return new BlockHitResult(hit.getLocation(), hit.getDirection(), pos.above(), hit.isInside());
    }
}
