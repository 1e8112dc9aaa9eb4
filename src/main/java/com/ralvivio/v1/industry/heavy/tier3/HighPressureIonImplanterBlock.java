/*
 * Defines the multi-part high-pressure ion implanter block. It sizes its part property from the
 * ION_IMPLANTER spec, creates the matching entity and gives only the base part a ticker. Unlike
 * the electrolyser, it takes its block-entity type from HeavyBlockEntitiesB5.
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

public class HighPressureIonImplanterBlock extends HeavyMachineBlock {

    /**
     * The layout comes from the spec, so the part count follows that spec.
     */
    public static final PartLayout LAYOUT = Tier3Specs.ION_IMPLANTER.layout();
    /**
     * PART is initialized after LAYOUT, which it reads. Its values run from 0 to parts minus one,
     * for example 0 to 2 for a three-part layout.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public HighPressureIonImplanterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<HighPressureIonImplanterBlock> codec() {
        // The codec rebuilds the block from its properties through this constructor.
        return simpleCodec(HighPressureIonImplanterBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        // This is the same spec constant the entity passes to its super call, so block and entity
        // agree on layout and process.
        return Tier3Specs.ION_IMPLANTER;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // The entity's constructor fixes its type to HeavyBlockEntitiesB5.ION_IMPLANTER, which the
        // ticker below checks against.
        return new HighPressureIonImplanterBlockEntity(pos, state);
    }

    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the base part ticks; every other part returns null here.
        if (!isBase(state)) return null;
        // The ticker is bound to the ION_IMPLANTER type. The helper yields null for any other type.
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntitiesB5.ION_IMPLANTER, (l, p, s, be) -> HeavyMachineBlockEntity.clientTick(l, p, s, (HeavyMachineBlockEntity) be))
                : createTickerHelper(type, HeavyBlockEntitiesB5.ION_IMPLANTER, (l, p, s, be) -> HeavyMachineBlockEntity.serverTick(l, p, s, (HeavyMachineBlockEntity) be));
    }
}
