/*
 * Block class for the molten salt exchanger multiblock. It uses the same pattern of part index,
 * base-only block entity and base-only ticker as the other machines. useItemOn lets a player
 * holding nitrate salt click any part, and on the server the salt goes into the base entity's
 * slot, followed by a status overlay. On the client the click reports SUCCESS without changing
 * anything, and items other than salt fall through to empty-hand handling.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.heavy.power.PowerMachineBlock;
import com.ralvivio.v1.industry.machine.PartLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * 熔盐换热器：手持硝酸钠右键任一部件，经 {@link #useItemOn} 直接装入基座盐格。
 */
public class MoltenSaltExchangerBlock extends PowerMachineBlock {

    public static final PartLayout LAYOUT = Tier3B6Specs.SALT.layout();
    /**
     * The range follows the SALT layout's part count, so index 0 to parts minus one.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public MoltenSaltExchangerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<MoltenSaltExchangerBlock> codec() {
        return simpleCodec(MoltenSaltExchangerBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3B6Specs.SALT;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new MoltenSaltExchangerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
        Level level,
        BlockState state,
        BlockEntityType<T> type
    ) {
        // Only the base ticks; all other parts return no ticker.
        if (!isBase(state)) {
            return null;
        }
        return level.isClientSide()
            ? createTickerHelper(type, PowerBlockEntities.SALT_EXCHANGER, HeavyMachineBlockEntity::clientTick)
            : createTickerHelper(type, PowerBlockEntities.SALT_EXCHANGER, HeavyMachineBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(
        ItemStack stack,
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        InteractionHand hand,
        BlockHitResult hit
    ) {
        // Any other item returns TRY_WITH_EMPTY_HAND, so the block's empty-hand use runs instead.
        if (!stack.is(OukaItems.NITRATE_SALT)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (level instanceof ServerLevel server) {
            // The clicked part is mapped to its base. isLoaded is checked before getBlockEntity,
            // so an unloaded base or a wrong entity gives PASS and the stack stays untouched.
            BlockPos base = basePos(pos, state);
            if (!server.isLoaded(base) || !(server.getBlockEntity(base) instanceof MoltenSaltExchangerBlockEntity be)) {
                return InteractionResult.PASS;
            }
            // loadSalt shrinks the held stack by the amount accepted. A full slot moves nothing,
            // but the overlay is still sent and the result is still SUCCESS_SERVER.
            be.loadSalt(stack);
            player.sendOverlayMessage(be.status(server));
            return InteractionResult.SUCCESS_SERVER;
        }
        // On the client side nothing is loaded; the server does the transfer.
        return InteractionResult.SUCCESS;
    }
}
