/*
 * Defines a seat block that faces one horizontal direction and has an outline of seat slab,
 * backrest and armrest, rotated per facing. Placement turns its front toward the player. The
 * SeatBlock methods report a seat 4 pixels up, a sitting yaw taken from the facing and a dismount
 * side equal to the facing, so sitter and exit both point out of the front. An empty-hand click
 * passes through useItemOn to useWithoutItem, which hands the seating to
 * BrocadeZabutonBlock.sitOn.
 */
package com.ralvivio.v1.washitsu.furniture;

import com.ralvivio.v1.washitsu.seat.SeatBlock;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A zaisu (legless chair) with its kyosoku armrest: placed facing the player, and an empty hand sits
 * down on it facing its front; getting up steps off to the front.
 */
public class ZaisuKyosokuBlock extends Block implements SeatBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** Seat, backrest and armrest, authored facing north (the back on the south side). */
    private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateHorizontal(Shapes.or(
            Block.box(1, 0, 1, 15, 4, 15),
            Block.box(1, 4, 13, 15, 14, 15),
            Block.box(2, 4, 2, 14, 8, 4)));

    public ZaisuKyosokuBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player standing north of it and looking south gets a north-facing chair, so the
        // backrest, authored on the south side, ends up away from them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public double seatHeight(BlockState state) {
        // This is 0.25 of a block, the top of the 4-pixel-high seat slab in the shapes.
        return 4.0 / 16.0;
    }

    @Override
    public float seatYaw(BlockState state) {
        // This is the facing's yaw: south 0, west 90, north 180 and east 270 degrees, so a
        // north-facing chair seats the player looking north.
        return state.getValue(FACING).toYRot();
    }

    @Override
    public @Nullable Direction dismountTowards(BlockState state) {
        // This returns the same side the seat yaw looks toward, and never null here, though the
        // interface allows null.
        return state.getValue(FACING);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // A held item gets PASS and runs its own use; only an empty stack reaches useWithoutItem.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Passes this block itself, the SeatBlock whose height, yaw and dismount side describe
        // this seat.
        return BrocadeZabutonBlock.sitOn(this, state, level, pos, player);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring reverses the facing only when the mirror flips the axis the facing lies on.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
