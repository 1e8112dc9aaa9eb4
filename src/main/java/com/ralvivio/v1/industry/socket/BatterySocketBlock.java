/*
 * Defines the battery socket block, which keeps its cells in a BatterySocketBlockEntity and shows
 * their charge as the FILL state; its light level follows from FILL. A click reaches useItemOn
 * first: a SMES cell is handed to the entity, and any other item falls through to useWithoutItem.
 * There, sneaking takes one cell out; otherwise the player's cells are inserted or, if none went
 * in, the menu opens. Ticking, the comparator output and the no-drop flag for players who get no
 * drops are all served by the block entity.
 */
package com.ralvivio.v1.industry.socket;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.smes.SmesBatteryItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The battery socket: holds SMES cells and glows by its charge ({@link #FILL}). A held cell goes in;
 * an empty hand puts in every cell the player carries, or opens the socket's menu when there are
 * none; a sneaking empty hand takes one cell out. The block entity drops the socket with its cells.
 */
public class BatterySocketBlock extends BaseEntityBlock {
    /** 0 without cells, otherwise 1 (nearly empty) to 5 (full). */
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 5);

    public BatterySocketBlock(BlockBehaviour.Properties properties) {
        // Light is three times FILL, from 0 to 15: a full socket (5) gives 15 and a nearly empty
        // one (1) gives 3.
        super(properties.lightLevel(state -> state.getValue(FILL) * 3));
        // A new socket starts dark and reads as holding no cells.
        registerDefaultState(stateDefinition.any().setValue(FILL, 0));
    }

    @Override
    public MapCodec<BatterySocketBlock> codec() {
        return simpleCodec(BatterySocketBlock::new);
    }

    /** The fill level shown for this many cells charged to this many thousandths. */
    public static int fillOf(int count, int permille) {
        // Any count of 1 or more gives at least 1. The clamped permille is scaled to 0..4 by
        // integer division: 0 gives 1, 500 gives 1 + 2000/1000 = 3, 999 gives 1 + 3996/1000 = 4,
        // and only a full 1000 reaches 5.
        return count <= 0 ? 0 : 1 + Math.clamp(permille, 0, 1000) * 4 / 1000;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FILL);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BatterySocketBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? null
                : createTickerHelper(type, OukaBlockEntities.BATTERY_SOCKET, BatterySocketBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(stack.getItem() instanceof SmesBatteryItem)) {
            // Other items fall through to useWithoutItem, so they act like an empty hand.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof BatterySocketBlockEntity socket)) {
            // The client only reports success; the insert happens on the server.
            return InteractionResult.SUCCESS;
        }
        // The player is told only when at least one cell went in; nothing is said when the socket
        // took none.
        if (socket.insertFrom(stack) > 0) {
            socket.say(player);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client, or with no socket entity here, nothing changes and success is reported.
        if (!(player instanceof ServerPlayer serverPlayer) || !(level.getBlockEntity(pos) instanceof BatterySocketBlockEntity socket)) {
            return InteractionResult.SUCCESS;
        }
        if (player.isShiftKeyDown()) {
            // When no cell could be taken, the socket reports to the player instead.
            if (!socket.takeOneTo(player)) {
                socket.say(player);
            }
        } else if (socket.insertAllFrom(player) <= 0) {
            // The menu opens only when insertAllFrom put in no cells; if any cell went in, the
            // menu stays closed.
            serverPlayer.openMenu(socket);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Set before the block is removed, while the entity is still reachable, so the entity
        // skips dropping the socket.
        if (!level.isClientSide() && player.preventsBlockDrops() && level.getBlockEntity(pos) instanceof BatterySocketBlockEntity socket) {
            socket.suppressDrop();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // 0 when there is no socket entity here.
        return level.getBlockEntity(pos) instanceof BatterySocketBlockEntity socket ? socket.comparatorSignal() : 0;
    }
}
