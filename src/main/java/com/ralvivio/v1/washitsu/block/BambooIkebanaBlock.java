/*
 * A small decorative block that stores a horizontal facing and a season value, using the property
 * defined on KakejikuScrollBlock. The season comes from KakejikuScrollBlock.season when the block
 * is placed and is checked again whenever a random tick reaches it. The facing selects one of the
 * rotated outline shapes, and rotate and mirror keep the facing in step with structure transforms.
 * turn is a standalone helper that maps a point authored in the north frame to another facing.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.placement.SmallPieceBlock;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A bamboo-tube ikebana whose flowers follow the season ({@link KakejikuScrollBlock#season}), set when
 * placed and refreshed on random ticks, like the hanging scroll.
 */
public class BambooIkebanaBlock extends SmallPieceBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** The tube standing a little back from the centre, authored facing north. */
    private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateHorizontal(Shapes.or(
            Block.box(5, 0, 6, 11, 2, 12),
            Block.box(6, 2, 7, 10, 14, 11)));

    public BambooIkebanaBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Both properties added in createBlockStateDefinition need a default; NORTH matches the
        // frame the shapes are authored in.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(KakejikuScrollBlock.SEASON, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // SEASON is the scroll's own property object, so both blocks share its value range.
        builder.add(FACING, KakejikuScrollBlock.SEASON);
    }

    /**
     * A block-local point {@code (x, z)} (0..1) authored in the north-facing frame, turned about the
     * block's centre to {@code facing}: {x, z}. Non-horizontal facings leave it unturned.
     */
    public static double[] turn(double x, double z, Direction facing) {
        // Worked example: the point (0.25, 0.1) near the north-west corner becomes (0.75, 0.9) for
        // SOUTH, (0.9, 0.25) for EAST and (0.1, 0.75) for WEST.
        return switch (facing) {
            case SOUTH -> new double[] {1.0 - x, 1.0 - z};
            case EAST -> new double[] {1.0 - z, x};
            case WEST -> new double[] {z, 1.0 - x};
            default -> new double[] {x, z};
        };
    }

    @Override
    protected BlockState placementState(BlockPlaceContext context) {
        // The front faces the placing player, so a player looking north places a south-facing
        // piece.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(KakejikuScrollBlock.SEASON, KakejikuScrollBlock.season(context.getLevel()));
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int season = KakejikuScrollBlock.season(level);
        // The comparison means the block is rewritten, with its updates and neighbour
        // notifications, only when the season has actually changed.
        if (state.getValue(KakejikuScrollBlock.SEASON) != season) {
            level.setBlock(pos, state.setValue(KakejikuScrollBlock.SEASON, season), Block.UPDATE_ALL);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shapes are rotated for each horizontal direction and FACING only takes horizontal
        // values, so this lookup always finds a shape.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring becomes the rotation that the mirror gives for the current facing, and that
        // rotation is then applied through rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
