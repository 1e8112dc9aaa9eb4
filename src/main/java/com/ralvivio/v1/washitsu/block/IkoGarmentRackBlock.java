/*
 * Defines a two-block-tall garment rack whose state holds a horizontal facing and a drape choice,
 * next to the HALF property it inherits. The rack faces the player when placed, and its outline
 * and collision come from one shape table per half, rotated to the facing. When handed the other
 * half's state, it copies only the drape, so both halves can show the same one. A click goes
 * through useItemOn, which either lets the held item handle it or hands off to useWithoutItem. On
 * the server, useWithoutItem steps the drape, plays a sound and shows the new drape's name.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.furnishing.HandAction;
import com.ralvivio.v1.washitsu.placement.TwoHighBlock;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A two-block garment rack carrying a drape. Using it with an empty hand
 * steps the drape to the next {@link IkoDrape}, with a wooden sound and an
 * overlay message naming the new drape.
 */
public class IkoGarmentRackBlock extends TwoHighBlock {

    /**
     * Shape lookup, placement, rotate and mirror all key on this value.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Every IkoDrape constant is a legal state value; useWithoutItem walks them with next().
     */
    public static final EnumProperty<IkoDrape> DRAPE = EnumProperty.create("drape", IkoDrape.class);

    /**
     * These boxes are drawn in sixteenths for one orientation, then rotated by
     * Shapes.rotateHorizontal into a map with one entry per horizontal facing.
     */
    private static final Map<Direction, VoxelShape> LOWER =
            Shapes.rotateHorizontal(Shapes.or(
                    Block.box(1.0, 0.0, 5.5, 4.0, 1.5, 10.5),      // base
                    Block.box(12.0, 0.0, 5.5, 15.0, 1.5, 10.5),
                    Block.box(1.5, 1.5, 6.5, 3.5, 16.0, 9.5),      // post
                    Block.box(12.5, 1.5, 6.5, 14.5, 16.0, 9.5),
                    Block.box(3.5, 3.5, 6.5, 12.5, 16.0, 7.0),
                    Block.box(3.5, 4.0, 7.0, 12.5, 5.5, 9.0)));
    /**
     * The posts span y 0 to 16 here, so together with the lower half's posts (y 1.5 to 16) they
     * form one continuous upright across the two blocks.
     */
    private static final Map<Direction, VoxelShape> UPPER =
            Shapes.rotateHorizontal(Shapes.or(
                    Block.box(1.5, 0.0, 6.5, 3.5, 16.0, 9.5),
                    Block.box(12.5, 0.0, 6.5, 14.5, 16.0, 9.5),
                    Block.box(3.5, 0.0, 6.5, 12.5, 14.5, 7.0),
                    Block.box(3.5, 13.0, 7.0, 12.5, 15.0, 9.0),
                    Block.box(1.0, 5.0, 6.0, 15.0, 12.0, 6.5)));

    /**
     * The default state is the lower half, facing north, with SAKURA.
     */
    public IkoGarmentRackBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(FACING, Direction.NORTH)
                .setValue(DRAPE, IkoDrape.SAKURA));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent adds its properties first, including HALF; setValue(HALF) in the constructor
        // would throw if HALF were not registered.
        super.createBlockStateDefinition(builder);
        builder.add(FACING, DRAPE);
    }

    @Override
    protected @Nullable BlockState placementState(BlockPlaceContext context) {
        // The player's horizontal direction is reversed, so someone looking north gets a rack
        // facing south, toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState followPartner(BlockState state, BlockState partner) {
        // Only DRAPE is taken from the partner; this half keeps its own HALF and FACING.
        return state.setValue(DRAPE, partner.getValue(DRAPE));
    }

    private VoxelShape shapeOf(BlockState state) {
        // The half picks the table and FACING picks the rotated entry; rotateHorizontal fills all
        // four horizontal facings, so the lookup finds a shape for any facing.
        return (isLower(state) ? LOWER : UPPER).get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeOf(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same shape as the outline, so entities bump into the drawn frame
        // rather than a full cube.
        return shapeOf(state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // The rack only answers an empty hand; otherwise the held item gets the click.
        return HandAction.decide(stack.isEmpty(), player.mayBuild()) == HandAction.Result.PASS_ITEM
                ? InteractionResult.PASS
                : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The hand is treated as empty and build permission is checked again; any result other
        // than ACT leaves the rack unchanged.
        if (HandAction.decide(true, player.mayBuild()) != HandAction.Result.ACT) {
            return InteractionResult.PASS;
        }
        // Only the server changes the state. The client returns SUCCESS so the hand swings without
        // predicting the next drape.
        if (level instanceof ServerLevel server) {
            IkoDrape next = state.getValue(DRAPE).next();
            // UPDATE_ALL notifies neighbours and sends the new state to clients; only the clicked
            // half is written here.
            server.setBlock(pos, state.setValue(DRAPE, next), Block.UPDATE_ALL);
            // A null player means everyone nearby hears it, the clicker included.
            server.playSound(null, pos, SoundType.WOOD.getPlaceSound(), SoundSource.BLOCKS, 0.8F, 1.1F);
            // The overlay message needs a ServerPlayer; for other players the drape still changes.
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendOverlayMessage(Component.translatable(
                        "ouka.washitsu.iko", next.displayName()));
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // False for every computation type, so pathfinding never treats the rack as passable.
        return false;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into a rotation relative to the current facing and applied through
        // rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
