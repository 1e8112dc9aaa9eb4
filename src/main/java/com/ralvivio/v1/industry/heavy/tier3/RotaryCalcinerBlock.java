/*
 * Defines the rotary calciner as a multi-part heavy machine whose part range, process spec, base
 * entity and tickers are all tied to the CALCINER entries of Tier3Specs and HeavyBlockEntities.
 * The PART state property numbers each block of the layout, and getTicker gives a ticker only to a
 * state that isBase accepts, choosing the client or server tick by side.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlock;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.machine.PartLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jspecify.annotations.Nullable;

/** Tier 3: the rotary calciner. */
public class RotaryCalcinerBlock extends HeavyMachineBlock {

    /**
     * Declared before PART, because static fields initialise in textual order and PART reads this
     * layout.
     */
    public static final PartLayout LAYOUT = Tier3Specs.CALCINER.layout();
    /**
     * Spans 0 to parts minus 1. IntegerProperty rejects a maximum that is not above its minimum,
     * so the layout needs at least two parts.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public RotaryCalcinerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<RotaryCalcinerBlock> codec() {
        return simpleCodec(RotaryCalcinerBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.CALCINER;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new RotaryCalcinerBlockEntity(pos, state);
    }

    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (!isBase(state)) {
            return null;
        }
        // createTickerHelper yields null unless the type is CALCINER, so a block entity of any
        // other type gets no ticker.
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntities.CALCINER,
                        (given0, given1, given2, given3) -> HeavyMachineBlockEntity.clientTick(given0, given1, given2, (HeavyMachineBlockEntity) given3))
                : createTickerHelper(type, HeavyBlockEntities.CALCINER,
                        (given0, given1, given2, given3) -> HeavyMachineBlockEntity.serverTick(given0, given1, given2, (HeavyMachineBlockEntity) given3));
    }
}
