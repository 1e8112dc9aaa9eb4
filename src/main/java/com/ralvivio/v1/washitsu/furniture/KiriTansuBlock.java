/*
 * Defines a chest block that faces one horizontal direction, is never drawn by the chunk renderer,
 * and opens as a container for an empty hand. Placement turns its front toward the player, and
 * rotate and mirror keep that facing right in structures. An empty-hand click goes from useItemOn
 * to useWithoutItem and then to the shared static open. open finds the KiriTansuBlockEntity made
 * by newBlockEntity, which is a BoxBlockEntity, and hands it to the player as the menu.
 */
package com.ralvivio.v1.washitsu.furniture;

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
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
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
 * The kiri tansu, a paulownia chest of three drawers. An empty hand opens its nine slots
 * ({@link JubakoMenu}); GeckoLib draws it from its {@link KiriTansuBlockEntity}, drawers out while open.
 */
public class KiriTansuBlock extends Block implements EntityBlock {
    /**
     * This is the block's only state property, and getShape, rotate and mirror all read it.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** The carcass, its drawer fronts on the north side when facing north. */
    private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateHorizontal(Block.box(1, 0, 2, 15, 15, 15));

    public KiriTansuBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The tansu faces opposite the player's look: a player looking east gets a west-facing
        // tansu whose drawer fronts point back at them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Only an empty stack is sent on to useWithoutItem; with an item held, PASS lets that
        // item's own use run instead.
        return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        return open(level, pos, player);
    }

    /** Opens the box at {@code pos} for the player (on the server); the client only swings. */
    static InteractionResult open(Level level, BlockPos pos, Player player) {
        // Nothing opens on the client; SUCCESS still lets the hand swing while the server opens
        // the menu.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof BoxBlockEntity box) {
            // The block entity itself is the menu provider, so the slots shown are the ones stored
            // at this position.
            player.openMenu(box);
            return InteractionResult.SUCCESS_SERVER;
        }
        // This is reached when no BoxBlockEntity sits at pos, so the click is not consumed.
        return InteractionResult.PASS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is precomputed per horizontal facing by rotateHorizontal, so no rotation is
        // done per call.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new KiriTansuBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Nothing is drawn from a block model; the block entity's renderer supplies the visuals.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes a rotation of the current facing: a half turn when the mirror flips
        // the axis the facing lies on, no change otherwise.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
