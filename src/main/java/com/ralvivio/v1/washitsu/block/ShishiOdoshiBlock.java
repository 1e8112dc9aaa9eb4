/*
 * Defines the deer-scarer block, which has a facing chosen at placement and two shape maps
 * authored for NORTH and rotated by facing. The larger outline is used for targeting, and the
 * smaller collision shape covers only the bases and pivot posts. The tube's motion and state live
 * in the block entity that newBlockEntity creates for each block. The public pixel constants and
 * the static mouth helper describe the tube, pivot and spout geometry for NORTH, and mouth turns a
 * tube angle into the mouth's x, y position around the pivot.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.garden.ShishiOdoshiBlockEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The shishi-odoshi deer scarer: a bamboo tube on a pivot, fed by a spout.
 * Its motion lives in {@link ShishiOdoshiBlockEntity}.
 */
public class ShishiOdoshiBlock extends Block implements EntityBlock {
    /**
     * Vanilla horizontal facing, so the rotated shape maps always have an entry for any state.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    // Tube pivot, px, authored for FACING NORTH.
    public static final double PIVOT_X_PX = 9;
    /**
     * mouth() rotates about PIVOT_X_PX and PIVOT_Y_PX, in the plane of x and y.
     */
    public static final double PIVOT_Y_PX = 8;
    public static final double PIVOT_Z_PX = 8;

    /** Tube ends along X and its half thickness, px. */
    public static final double MOUTH_X_PX = 2;
    /**
     * The tube runs from 2px to 14px along X, 12px in all. At angle 0, mouth() gives x = 9 - 7 =
     * 2, which matches MOUTH_X_PX.
     */
    public static final double BUTT_X_PX = 14;
    public static final double TUBE_HALF_PX = 1.5;
    /** Spout outlet, px. */
    public static final double SPOUT_X_PX = 3;
    /**
     * The spout outlet sits at x 3, about a pixel from the mouth end along X, and 12.75px up,
     * which is above the mouth's 6.5px height at angle 0.
     */
    public static final double SPOUT_Y_PX = 12.75;
    public static final double SPOUT_Z_PX = 8;

    // Shapes are authored for NORTH and rotated per facing.
    private static final Map<Direction, VoxelShape> COLLISION = Shapes.rotateHorizontal(Shapes.or(
            Block.box(0.5, 0, 3, 6.5, 3, 13),
            Block.box(11.5, 0, 6, 15.5, 5, 10),
            Block.box(8.5, 0, 5, 9.5, 9, 6),              // pivot post
            Block.box(8.5, 0, 10, 9.5, 9, 11)));          // pivot post
    /**
     * Repeats the four collision boxes and adds a spout post, a spout arm near y 13 to 14, and a
     * wide volume from y 3 to 12.5 that encloses the tube. The added parts can be targeted but not
     * collided with.
     */
    private static final Map<Direction, VoxelShape> OUTLINE = Shapes.rotateHorizontal(Shapes.or(
            // collision plus the outline-only parts
            Block.box(0.5, 0, 3, 6.5, 3, 13),
            Block.box(11.5, 0, 6, 15.5, 5, 10),
            Block.box(8.5, 0, 5, 9.5, 9, 6),
            Block.box(8.5, 0, 10, 9.5, 9, 11),
            Block.box(2, 0, 13.5, 4, 14, 15.5),
            Block.box(2.5, 13, 7.5, 3.5, 14, 13.5),
            Block.box(2, 3, 6, 15, 12.5, 10)));

    public ShishiOdoshiBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Sets the default facing to NORTH, the direction all the pixel constants and shapes are
        // authored for.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placer. A player looking east places the block facing WEST.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline includes the tube volume, so the whole device can be selected.
        return OUTLINE.get(state.getValue(FACING));
    }

    /** Collision leaves out the outline-only parts. */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Entities only collide with the bases and posts, so they can pass through the tube's
        // volume.
        return COLLISION.get(state.getValue(FACING));
    }

    /** Mouth position (x, y) in px at tube angle {@code r} in degrees: the local
     *  offset (-7, -1.5) rotated about the pivot. */
    public static double[] mouth(float r) {
        // Converts degrees to radians, because Mth.cos and Mth.sin take radians.
        float rad = r * Mth.DEG_TO_RAD;
        // This is the mouth's local offset from the pivot: 7px toward -X and 1.5px down.
        double dx = -7, dy = -1.5;
        // Mth's sine and cosine are float approximations from a lookup table, which is enough
        // precision for pixel positions.
        float cosR = Mth.cos(rad), sinR = Mth.sin(rad);
        // Applies a standard 2D rotation about the pivot, counter-clockwise for positive r. At r =
        // 0 the result is (9 - 7, 8 - 1.5) = (2, 6.5). At r = 90 it is (9 + 1.5, 8 - 7) = (10.5,
        // 1).
        return new double[]{
                PIVOT_X_PX + dx * cosR - dy * sinR,
                PIVOT_Y_PX + dx * sinR + dy * cosR};
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every placed deer scarer gets its own entity, which holds its motion.
        return new ShishiOdoshiBlockEntity(pos, state);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Turns only the facing. For example, SOUTH with CLOCKWISE_180 becomes NORTH.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is converted into the rotation that gives the same facing, then applied
        // through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
