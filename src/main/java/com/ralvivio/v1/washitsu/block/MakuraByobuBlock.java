/*
 * A single-block folding screen with a horizontal facing and a painting choice. When placed, it
 * faces the player who set it down. HandAction.decide gates interaction: with an item held, the
 * click either passes or is routed to useWithoutItem. There, a permitted empty-hand click on the
 * server cycles the painting, plays a wood sound and names the new painting to the player.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.furnishing.HandAction;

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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * 枕屏風 makura byōbu — a small folding screen.
 *
 * <p>Right-click with an empty hand switches the painting: pine, or waves.</p>
 */
public class MakuraByobuBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<MakuraPainting> PAINTING =
            EnumProperty.create("painting", MakuraPainting.class);

    /**
     * A full-width panel 12 px tall and 6 px thick (z 5 to 11), centred front to back and rotated
     * per facing.
     */
    private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateHorizontal(
            Block.box(0, 0, 5, 16, 12, 11));

    public MakuraByobuBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placement overrides FACING, so the NORTH default only applies where a state is built
        // without placement.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PAINTING, MakuraPainting.PINE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PAINTING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The player's horizontal direction is reversed so the screen's front faces the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Any result other than PASS_ITEM sends the click on to useWithoutItem.
        return HandAction.decide(stack.isEmpty(), player.mayBuild()) == HandAction.Result.PASS_ITEM
                ? InteractionResult.PASS
                : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // The hand is known to be empty here, so decide is called with true; only ACT goes on.
        if (HandAction.decide(true, player.mayBuild()) != HandAction.Result.ACT) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server) {
            MakuraPainting next = state.getValue(PAINTING).next();
            // The screen is one block, so only this position is updated; UPDATE_ALL also sends the
            // change to clients.
            server.setBlock(pos, state.setValue(PAINTING, next), Block.UPDATE_ALL);
            server.playSound(null, pos, SoundType.WOOD.getPlaceSound(), SoundSource.BLOCKS, 0.8f, 1.1f);
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendOverlayMessage(
                        Component.translatable("ouka.washitsu.makura", next.displayName()));
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // False for every pathfinding type, so mobs do not route through the screen.
        return false;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; the painting is kept.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is applied as the rotation it implies for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
