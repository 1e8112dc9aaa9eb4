/*
 * Block for the gas turbine generator, a standalone multi-part machine driven by
 * Tier3Specs.GAS_TURBINE and ticked at its base part through the B4 block-entity type.
 * Right-clicking any part with a fuel item sends the click to the base block entity, which takes
 * fuel from the held stack, and the player sees an overlay message with the result. Non-fuel items
 * fall through so that the usual empty-hand handling applies.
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
 * ガスタービン発電機本体。
 * パラメータは Tier3Specs の1箇所だけ。
 */
public class GasTurbineGeneratorBlock extends HeavyStandaloneBlock {
    public static final PartLayout LAYOUT = Tier3Specs.GAS_TURBINE.layout();
    /**
     * Covers 0 to parts - 1 of the turbine layout, so every part gets its own index.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public GasTurbineGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<GasTurbineGeneratorBlock> codec() {
        return simpleCodec(GasTurbineGeneratorBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.GAS_TURBINE;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // Creates the generator entity that holds the fuel and produces energy.
        return new GasTurbineGeneratorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the base has a ticker, and therefore only the base runs the generator.
        if (!isBase(state)) {
            return null;
        }
        // The type passed in has to match HeavyBlockEntitiesB4.GAS_TURBINE, or the helper returns
        // null.
        return level.isClientSide()
            ? createTickerHelper(type, HeavyBlockEntitiesB4.GAS_TURBINE, (l, p, s, be) -> HeavyMachineBlockEntity.clientTick(l, p, s, be))
            : createTickerHelper(type, HeavyBlockEntitiesB4.GAS_TURBINE, (l, p, s, be) -> HeavyMachineBlockEntity.serverTick(l, p, s, be));
    }

    /**
     * 燃料を手に持って右クリックすると、ベースの発電機に装填する。
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // A stack that is not fuel yields TRY_WITH_EMPTY_HAND, so the click is handled again as an
        // empty-hand use.
        if (!TurbineFuel.isFuel(stack)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!(level instanceof ServerLevel)) {
            // On the client the click is accepted without changing anything; loading happens only
            // on the server.
            return InteractionResult.SUCCESS;
        }
        // 部品の右クリックはベースへ転送
        BlockPos base = basePos(pos, state);
        // The base must be loaded and hold the turbine entity; otherwise the click falls through
        // to PASS below.
        if (level.isLoaded(base) && level.getBlockEntity(base) instanceof GasTurbineGeneratorBlockEntity turbine) {
            // loadFuel reports how many items it took; 0 means none were taken, and the "full"
            // message is shown.
            int loaded = turbine.loadFuel(stack);
            player.sendOverlayMessage(loaded > 0
                ? Component.translatable("ouka.heavy.generator.loaded", loaded, turbine.canistersWaiting())
                : Component.translatable("ouka.heavy.generator.full"));
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.PASS;
    }
}
