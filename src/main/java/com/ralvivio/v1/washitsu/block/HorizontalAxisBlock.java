/*
 * Stores one horizontal axis per block; placement picks it from axisFor, and rotation flips it
 * between X and Z.
 */
package com.ralvivio.v1.washitsu.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Block oriented by a horizontal {@link Direction.Axis} rather than a facing;
 * a quarter-turn rotation swaps X and Z.
 */
public class HorizontalAxisBlock extends Block {

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    public HorizontalAxisBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // X is only the registered default; placement always sets the axis through axisFor.
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    /** The axis a placement lies along — by default the placer's horizontal facing. */
    protected Direction.Axis axisFor(BlockPlaceContext context) {
        // A player looking north or south gives Z; looking east or west gives X.
        return context.getHorizontalDirection().getAxis();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Starts from the default state, so a subclass with more properties sets them in its own
        // override.
        return defaultBlockState().setValue(AXIS, axisFor(context));
    }

    /** The other horizontal axis. */
    public static Direction.Axis other(Direction.Axis axis) {
        // Any axis other than X, including Y, maps to X.
        return axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Half turns and no rotation leave the axis unchanged.
        return switch (rotation) {
            case CLOCKWISE_90, COUNTERCLOCKWISE_90 -> state.setValue(AXIS, other(state.getValue(AXIS)));
            default -> state;
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Block's own definition adds nothing, so this list holds only AXIS; subclasses must call
        // super to keep it.
        builder.add(AXIS);
    }
}
