/*
 * Declares the Combined-Cycle Turbine as a multi-part standalone heavy block driven by
 * Tier3Specs.COMBINED_CYCLE_TURBINE, with only its base part ticking. Clicks on any part are
 * routed to the base position, where the CombinedCycleTurbineBlockEntity lives. Holding a fuel
 * item loads fuel into the turbine. Any other item falls through to useWithoutItem, which shows
 * status when sneaking and otherwise opens the turbine's menu. State changes happen only on the
 * server; the client side just reports success.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.HeavyStandaloneBlock;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.machine.PartLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

/** The Combined-Cycle Turbine: accepts fuel by hand, shows its status on sneak-use, opens its screen otherwise. */
public class CombinedCycleTurbineBlock extends HeavyStandaloneBlock {

    public static final PartLayout LAYOUT = Tier3Specs.COMBINED_CYCLE_TURBINE.layout();

    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public CombinedCycleTurbineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<CombinedCycleTurbineBlock> codec() {
        return simpleCodec(CombinedCycleTurbineBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.COMBINED_CYCLE_TURBINE;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }


    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new CombinedCycleTurbineBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Non-base parts get no ticker, and createTickerHelper also returns null unless the type
        // is HeavyBlockEntitiesB4.COMBINED_CYCLE.
        if (!isBase(state)) return null;
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntitiesB4.COMBINED_CYCLE,
                (lvl, pos, st, be) -> HeavyMachineBlockEntity.clientTick(lvl, pos, st, (HeavyMachineBlockEntity) be))
                : createTickerHelper(type, HeavyBlockEntitiesB4.COMBINED_CYCLE,
                (lvl, pos, st, be) -> HeavyMachineBlockEntity.serverTick(lvl, pos, st, (HeavyMachineBlockEntity) be));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // On the client this returns SUCCESS without acting, so the hand swings while the server
        // does the work.
        if (!(level instanceof ServerLevel server)
                || !(player instanceof ServerPlayer serverPlayer)) return InteractionResult.SUCCESS;
        // The clicked block may be any part of the layout, so the entity is looked up at the base
        // position. An unloaded base, or a different entity there, yields PASS.
        BlockPos base = basePos(pos, state);
        if (!server.isLoaded(base)
                || !(server.getBlockEntity(base) instanceof CombinedCycleTurbineBlockEntity turbine)) {
            return InteractionResult.PASS;
        }
        if (player.isSecondaryUseActive()) {
            // Sneak-use only shows the status line in the overlay and skips the menu.
            serverPlayer.sendOverlayMessage(turbine.status(server));
            return InteractionResult.SUCCESS_SERVER;
        }
        serverPlayer.openMenu(turbine);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // TRY_WITH_EMPTY_HAND makes a non-fuel item behave like an empty-hand click, so it still
        // reaches useWithoutItem for the status line or the screen.
        if (!TurbineFuel.isFuel(stack)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (!(level instanceof ServerLevel)) return InteractionResult.SUCCESS;
        BlockPos base = basePos(pos, state);
        if (!level.isLoaded(base)
                || !(level.getBlockEntity(base) instanceof CombinedCycleTurbineBlockEntity turbine)) {
            return InteractionResult.PASS;
        }
        // loadFuel returns how many items it took. Zero is reported as full; otherwise the message
        // carries that count and canistersWaiting().
        int loaded = turbine.loadFuel(stack);
        player.sendOverlayMessage(loaded > 0
                ? Component.translatable("ouka.heavy.generator.loaded",
                loaded, turbine.canistersWaiting())
                : Component.translatable("ouka.heavy.generator.full"));
        return InteractionResult.SUCCESS_SERVER;
    }
}
