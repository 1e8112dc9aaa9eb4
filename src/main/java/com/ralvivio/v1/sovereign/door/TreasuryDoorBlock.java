/*
 * Implements a two-high locked door whose two halves share one OPEN value. It opens or closes only
 * when a player uses the treasury master key on either half. On the server, a key click flips OPEN
 * through setOpen, which writes both halves, then plays the door and key sounds and fires a game
 * event at the lower half. Any other click shows a locked message. Outline, collision and
 * pathfinding all read OPEN, so a closed door is a solid full block and an open one leaves only a
 * thin leaf.
 */
package com.ralvivio.v1.sovereign.door;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaSounds;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A locked two-high treasury door. The {@link #OPEN} property decides open and closed, and the two
 * halves stay in step through the two-high partner handling.
 *
 * <p>Only the treasury master key opens or closes it; anything else gets the locked message.
 */
public class TreasuryDoorBlock extends TwoHighBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    /** The open leaf of a north-facing door. */
    public static final VoxelShape OPEN_LEAF_NORTH = Block.box(0, 0, 0, 3, 16, 16);

    /** The open leaf per facing. */
    private static final Map<Direction, VoxelShape> OPEN_LEAVES = Shapes.rotateHorizontal(OPEN_LEAF_NORTH);

    /**
     * The default state is the lower half, facing north and closed. placementState later replaces
     * the facing and keeps the door closed.
     */
    public TreasuryDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling the parent first keeps its properties, including HALF, which the default state
        // sets. Without it, setValue(HALF) would fail on an unknown property.
        super.createBlockStateDefinition(builder);
        builder.add(FACING, OPEN);
    }

    @Override
    protected @Nullable BlockState placementState(BlockPlaceContext context) {
        // The door faces back toward the placer: a player looking north places a south-facing
        // door.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(OPEN, false);
    }

    @Override
    protected BlockState followPartner(BlockState state, BlockState partner) {
        // Only OPEN is copied from the partner, so each half keeps its own HALF and FACING while
        // it opens and closes in step with the other.
        return state.setValue(OPEN, partner.getValue(OPEN));
    }

    /** A closed door is a full block; an open one shows only its leaf. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // For an open door facing east, the north leaf rotated to east is taken from the
        // precomputed map.
        return state.getValue(OPEN) ? OPEN_LEAVES.get(state.getValue(FACING)) : Shapes.block();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision matches the outline, so entities can pass an open door everywhere except
        // through the three-pixel leaf.
        return state.getValue(OPEN) ? OPEN_LEAVES.get(state.getValue(FACING)) : Shapes.block();
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs route through the door only while it is open, whatever the computation type.
        return state.getValue(OPEN);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(OukaItems.TREASURY_MASTER_KEY)) {
            // Pass so a master key held in the off hand gets its turn; everything else is locked.
            if (hand == InteractionHand.MAIN_HAND
                    && player.getOffhandItem().is(OukaItems.TREASURY_MASTER_KEY)) {
                return InteractionResult.PASS;
            }
            // This is reached by a main-hand item other than the key when the off hand holds no
            // key, or by any off-hand item that isn't the key.
            return locked(level, player);
        }
        // Only the server changes state. The client returns plain SUCCESS, so the arm swings
        // without guessing the new state.
        if (level instanceof ServerLevel serverLevel) {
            boolean open = !state.getValue(OPEN);
            setOpen(serverLevel, pos, state, open);
            serverLevel.playSound(null, pos, open ? OukaSounds.TREASURY_DOOR_OPEN : OukaSounds.TREASURY_DOOR_CLOSE,
                    SoundSource.BLOCKS, 1.0f, 1.0f);
            serverLevel.playSound(null, pos, OukaSounds.TREASURY_KEY_TURN, SoundSource.PLAYERS, 0.8f, 1.0f);
            // The event is placed at the lower half, so it reports the same position whichever
            // half was clicked.
            serverLevel.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, lowerPos(pos, state));
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Interacting without an item always reports the door as locked.
        return locked(level, player);
    }

    private InteractionResult locked(Level level, Player player) {
        // The overlay message goes only to the clicking player, and only on the server. The client
        // side just returns SUCCESS.
        if (level instanceof ServerLevel && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendOverlayMessage(Component.translatable("ouka.treasury.locked"));
            OukaSounds.toPlayer(serverPlayer, OukaSounds.TREASURY_DOOR_LOCKED, SoundSource.BLOCKS, 0.8f, 1.0f);
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    /** Sets {@link #OPEN} on both halves. */
    public static void setOpen(ServerLevel level, BlockPos anyHalf, BlockState state, boolean open) {
        // Either half may be passed in. lowerPos resolves the lower one from the given state, so
        // the two halves are lower and lower.above().
        BlockPos lower = lowerPos(anyHalf, state);
        for (BlockPos half : new BlockPos[] {lower, lower.above()}) {
            BlockState current = level.getBlockState(half);
            // A position that no longer holds this door, or already has the wanted value, is left
            // alone, so repeated calls cause no extra block updates.
            if (current.getBlock() instanceof TreasuryDoorBlock && current.getValue(OPEN) != open) {
                // UPDATE_ALL notifies neighbours and sends the change to clients.
                level.setBlock(half, current.setValue(OPEN, open), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is turned into the rotation that the mirror gives for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
