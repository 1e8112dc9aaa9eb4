/*
 * A horizontally facing machine block that leaves its work to a block entity ticked only on the
 * server. Placement turns its front toward the placing player. An empty main hand has two routes:
 * the global use callback that init registers catches a sneaking player and opens the block entity
 * as a menu, and plain use shows a status line that the block entity builds from the server level.
 * No other path in this class opens the menu, so init has to run during setup.
 */
package com.ralvivio.v1.industry.lattice;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The atomic lattice crafter: one block facing the player who placed it. An empty hand shows its status; a sneaking
 * empty hand opens its menu.
 */
public class AtomicLatticeCrafterBlock extends BaseEntityBlock {
    /**
     * Reuses the vanilla horizontal facing property, so only north, south, east and west are
     * possible.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public AtomicLatticeCrafterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<AtomicLatticeCrafterBlock> codec() {
        return simpleCodec(AtomicLatticeCrafterBlock::new);
    }

    /** Registers the sneaking empty-hand use that opens the menu. */
    public static void init() {
        UseBlockCallback.EVENT.register(AtomicLatticeCrafterBlock::openOnSneak);
    }

    static InteractionResult openOnSneak(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // Any failed check answers PASS so that ordinary use, such as the status message, goes
        // ahead. The checks are: the main hand only, no spectators, sneaking, an empty main hand,
        // and a crafter block under the crosshair.
        if (hand != InteractionHand.MAIN_HAND || player.isSpectator() || !player.isSecondaryUseActive()
                || !player.getMainHandItem().isEmpty()
                || !(level.getBlockState(hit.getBlockPos()).getBlock() instanceof AtomicLatticeCrafterBlock)) {
            return InteractionResult.PASS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            // The client ends the use with SUCCESS; the server's run of the callback opens the
            // menu.
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(hit.getBlockPos()) instanceof AtomicLatticeCrafterBlockEntity machine)) {
            return InteractionResult.PASS;
        }
        serverPlayer.openMenu(machine);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is where the player looks, so its opposite faces the player: a
        // player looking north places a crafter facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AtomicLatticeCrafterBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Runs only on the server; the helper yields a ticker just for this crafter's block entity
        // type.
        return level.isClientSide() ? null : createTickerHelper(type, OukaBlockEntities.ATOMIC_LATTICE_CRAFTER, AtomicLatticeCrafterBlockEntity::serverTick);
    }

    /** An empty hand shows what the machine is doing. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // status needs the server level, so the ServerLevel check comes first and clients simply
        // answer SUCCESS.
        if (level instanceof ServerLevel server && server.getBlockEntity(pos) instanceof AtomicLatticeCrafterBlockEntity machine) {
            player.sendOverlayMessage(machine.status(server));
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
