/*
 * Defines a two-high desk-window built on TwoHighBlock, which supplies the HALF property and
 * isLower. Each half has its own shape map authored for NORTH. shapeOf picks the map by half and
 * the entry by facing, and the same shape serves as both the outline and the collision shape.
 * Placement chooses only the facing, so HALF starts at the constructor's LOWER default.
 * Pathfinding is refused for every state.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.placement.TwoHighBlock;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The shoin desk-window: a two-high block, a desk below and a window frame
 * above. Both halves are authored for NORTH and rotate together. Mobs do not
 * path through it.
 */
public class ShoinDeskWindowBlock extends TwoHighBlock {
    /**
     * Vanilla horizontal facing, covered by both rotated maps.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    // Lower half — desk body, desk top, frame sides and back panel.
    private static final Map<Direction, VoxelShape> LOWER = Shapes.rotateHorizontal(Shapes.or(
            Block.box(0, 0, 6, 16, 8, 16),
            Block.box(0, 8, 4, 16, 10, 16),
            Block.box(0, 10, 6, 1.5, 16, 16),
            Block.box(14.5, 10, 6, 16, 16, 16),
            Block.box(1.5, 10, 14, 14.5, 16, 15)));

    // Upper half — frame sides, lintel and back panel.
    private static final Map<Direction, VoxelShape> UPPER = Shapes.rotateHorizontal(Shapes.or(
            Block.box(0, 0, 6, 1.5, 16, 16),
            Block.box(14.5, 0, 6, 16, 16, 16),
            Block.box(1.5, 13.5, 6, 14.5, 16, 16),
            Block.box(1.5, 0, 14, 14.5, 13.5, 15)));

    public ShoinDeskWindowBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // HALF comes from TwoHighBlock. The default state is the lower half facing NORTH.
        registerDefaultState(stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The super call registers TwoHighBlock's HALF. Without it, the constructor's
        // setValue(HALF, ...) would fail.
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Override
    protected @Nullable BlockState placementState(BlockPlaceContext context) {
        // Never returns null here. The facing points back at the placer, and HALF keeps its LOWER
        // default.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    private VoxelShape shapeOf(BlockState state) {
        // Chooses the map by half, then the entry by facing. For example, an upper half facing
        // EAST gets the EAST entry of UPPER.
        return (isLower(state) ? LOWER : UPPER).get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level,
                                  BlockPos pos, CollisionContext context) {
        return shapeOf(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level,
                                           BlockPos pos, CollisionContext context) {
        // Collision is the same as the outline, so players are blocked by exactly what they can
        // target: the desk, frame sides, lintel and back panel.
        return shapeOf(state);
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Returns false for every path type, so mobs never plan a route through either half.
        return false;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Turns only the facing, and HALF carries over, so both halves stay consistent when each
        // is rotated.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is converted into the rotation that gives the same facing, then applied
        // through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
