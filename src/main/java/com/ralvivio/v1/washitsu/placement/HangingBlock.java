package com.ralvivio.v1.washitsu.placement;

import com.ralvivio.v1.washitsu.block.HorizontalAxisBlock;
import com.ralvivio.v1.washitsu.block.KamoiBlock;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A one-block piece hung from the block above it: a {@linkplain KamoiBlock kamoi}, or anything with a
 * sturdy underface. It keeps only {@link #FACING} and breaks when its support above goes.
 */
public abstract class HangingBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    protected HangingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** Whether a piece can hang below {@code above}: a kamoi, or a block with a sturdy underface. */
    public static boolean canHangFrom(BlockState above, LevelReader level, BlockPos abovePos) {
        // A kamoi counts as support whatever its underface shape.
        return above.getBlock() instanceof KamoiBlock || above.isFaceSturdy(level, abovePos, Direction.DOWN);
    }

    protected boolean supported(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos above = pos.above();
        return canHangFrom(level.getBlockState(above), level, above);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return supported(state, level, pos);
    }

    /**
     * The way the piece faces: under a kamoi, the player's nearest looking direction across the kamoi's
     * axis; otherwise the player's horizontal direction.
     */
    protected Direction facingFor(BlockPlaceContext context) {
        BlockState above = context.getLevel().getBlockState(context.getClickedPos().above());
        if (above.getBlock() instanceof KamoiBlock) {
            // The piece faces across the kamoi so that it lies along it.
            Direction.Axis across = HorizontalAxisBlock.other(above.getValue(HorizontalAxisBlock.AXIS));
            // The first looking direction on the cross axis wins, so the nearest of the two
            // opposite directions is chosen.
            for (Direction looking : context.getNearestLookingDirections()) {
                if (looking.getAxis() == across) return looking;
            }
        }
        return context.getHorizontalDirection();
    }

    /**
     * The state to place for {@code facing}. Defaults to {@link #FACING} alone; a piece with more state
     * overrides this.
     */
    protected BlockState placementState(BlockPlaceContext context, Direction facing) {
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = placementState(context, facingFor(context));
        // Returning null refuses placement where nothing above can hold the piece.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Only a change above can take away the support, so other sides skip the survival test.
        if (direction == Direction.UP && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }

    /** A thin centred panel from {@code bottom} to the top of the block, lying across the facing. */
    protected static Map<Direction, VoxelShape> panel(double bottom) {
        Map<Direction, VoxelShape> out = new EnumMap<>(Direction.class);
        // A facing along Z gives a panel spread along X, 1 pixel thick from 7.5 to 8.5 at the
        // block's centre.
        VoxelShape alongX = Block.box(0.0, bottom, 7.5, 16.0, 16.0, 8.5);
        VoxelShape alongZ = Block.box(7.5, bottom, 0.0, 8.5, 16.0, 16.0);
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            out.put(facing, facing.getAxis() == Direction.Axis.Z ? alongX : alongZ);
        }
        return out;
    }

    /** The shape by facing, with every horizontal direction present. */
    protected abstract Map<Direction, VoxelShape> shapes();

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A missing facing in shapes() would give null here, hence the rule that every horizontal
        // direction is present.
        return shapes().get(state.getValue(FACING));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring turns the facing by the rotation the mirror gives for it, so a piece facing
        // along the mirror axis stays unchanged.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
