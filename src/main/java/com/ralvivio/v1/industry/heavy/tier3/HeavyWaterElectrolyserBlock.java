/*
 * Defines the multi-part heavy water electrolyser block. Its part property is sized from the
 * ELECTROLYSER spec's layout, it returns that spec and creates the matching entity, and only the
 * base part gets a ticker, bound to the ELECTROLYSER block-entity type.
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

public class HeavyWaterElectrolyserBlock extends HeavyMachineBlock {

    /**
     * This has to be declared before PART, whose initializer reads it; swapping the two would make
     * PART read a null LAYOUT.
     */
    public static final PartLayout LAYOUT = Tier3Specs.ELECTROLYSER.layout();
    /**
     * Values run from 0 to parts minus one, so a four-part layout gives states 0 to 3.
     * IntegerProperty needs max above min, so the layout needs at least two parts.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public HeavyWaterElectrolyserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<HeavyWaterElectrolyserBlock> codec() {
        // simpleCodec rebuilds the block from its properties through this constructor.
        return simpleCodec(HeavyWaterElectrolyserBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.ELECTROLYSER;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new HeavyWaterElectrolyserBlockEntity(pos, state);
    }

    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Non-base parts return null here, so only the base part's entity is ticked.
        if (!isBase(state)) return null;
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntities.ELECTROLYSER, (l, p, s, be) -> HeavyMachineBlockEntity.clientTick(l, p, s, (HeavyMachineBlockEntity) be))
                : createTickerHelper(type, HeavyBlockEntities.ELECTROLYSER, (l, p, s, be) -> HeavyMachineBlockEntity.serverTick(l, p, s, (HeavyMachineBlockEntity) be));
    }
}
