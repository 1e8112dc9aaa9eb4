package com.ralvivio.v1.industry.silo;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The subspace silo's controller, the block a player places to form the silo. An empty hand checks
 * the walls and, on a formed silo, links the player to it and opens its menu; a dimensional uplink
 * PDA offers to move its vault's contents in. The block entity drops the controller with its silo id.
 */
public class SiloControllerBlock extends BaseEntityBlock {

    public SiloControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<SiloControllerBlock> codec() {
        return simpleCodec(SiloControllerBlock::new);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SiloControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? null
                : createTickerHelper(type, OukaBlockEntities.SUBSPACE_SILO_CONTROLLER, SiloControllerBlockEntity::serverTick);
    }

    /** A held uplink PDA offers a migration of its vault into this silo. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(OukaItems.DIMENSIONAL_UPLINK_PDA)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (level instanceof ServerLevel server && player instanceof ServerPlayer serverPlayer) {
            SubspaceSiloMigration.useOn(serverPlayer, server, pos, stack);
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        if (!(server.getBlockEntity(pos) instanceof SiloControllerBlockEntity controller)) {
            return InteractionResult.PASS;
        }
        // Reconciled against the world first, so a broken or just-finished frame is seen at once.
        controller.check(server);
        SiloLedger.Silo silo = SiloLedger.get(server).byController(pos);
        if (silo == null) {
            serverPlayer.sendSystemMessage(Component.translatable("ouka.subspace_silo.message.not_formed"));
            return InteractionResult.SUCCESS_SERVER;
        }
        SiloLink.link(serverPlayer, silo, server);
        SubspaceSiloMenu.open(serverPlayer, server, silo);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide() && player.preventsBlockDrops() && level.getBlockEntity(pos) instanceof SiloControllerBlockEntity controller) {
            controller.suppressDrop();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
