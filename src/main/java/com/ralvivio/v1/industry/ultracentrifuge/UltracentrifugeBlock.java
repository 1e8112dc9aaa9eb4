/*
 * Defines a machine block whose input, products and menu belong to an UltracentrifugeBlockEntity,
 * ticked on both sides. On the server, a held stack is offered to the entity's insertByHand and
 * shrunk by what it took. If it took nothing, or the hand is empty, the click moves on to
 * useWithoutItem. There a sneaking player gets the products pushed into the inventory, with any
 * remainder dropped; otherwise the menu opens.
 */
package com.ralvivio.v1.industry.ultracentrifuge;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The ultracentrifuge: a held stack it can separate goes into its input, a sneaking empty hand
 * takes its products, and an empty hand opens its menu.
 */
public class UltracentrifugeBlock extends BaseEntityBlock {

    public UltracentrifugeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<UltracentrifugeBlock> codec() {
        return simpleCodec(UltracentrifugeBlock::new);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new UltracentrifugeBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client and server each get their own tick method.
        return createTickerHelper(type, OukaBlockEntities.ULTRACENTRIFUGE, level.isClientSide()
                ? UltracentrifugeBlockEntity::clientTick : UltracentrifugeBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server)) {
            // The client does no inserting: an empty hand goes straight on to useWithoutItem, and
            // anything else is shown as success.
            return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof UltracentrifugeBlockEntity machine) {
            // Returns how many items of the stack it accepted, 0 when none.
            int taken = machine.insertByHand(server, stack);
            if (taken > 0) {
                if (!player.getAbilities().instabuild) {
                    // The held stack is shrunk only outside instabuild mode.
                    stack.shrink(taken);
                }
                return InteractionResult.SUCCESS_SERVER;
            }
        }
        // When nothing was taken, or there is no machine here, the click falls through to
        // useWithoutItem, as an empty hand would.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof UltracentrifugeBlockEntity machine)) {
            // PASS when there is no machine entity here.
            return InteractionResult.PASS;
        }
        if (player.isShiftKeyDown()) {
            for (ItemStack made : machine.takeOutput()) {
                // Inventory.add shrinks made by whatever fits, so any amount left over is dropped
                // at the player on the next line.
                player.getInventory().add(made);
                if (!made.isEmpty()) {
                    player.spawnAtLocation(server, made);
                }
            }
        } else {
            serverPlayer.openMenu(machine);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
