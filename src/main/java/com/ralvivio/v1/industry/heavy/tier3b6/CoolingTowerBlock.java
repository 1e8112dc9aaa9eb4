/*
 * Provides the block for every part of the cooling tower multiblock. Each part stores its layout
 * index in PART, sized from the tower layout. Only the base part gets a ticker, which runs the
 * shared HeavyMachineBlockEntity client or server tick for the COOLING_TOWER entity type. Unlike
 * the sun block, it adds no extra state and no item interaction.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.industry.heavy.HeavyMachineBlockEntity;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.heavy.power.PowerMachineBlock;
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

/** The cooling tower multiblock. */
public class CoolingTowerBlock extends PowerMachineBlock {

    public static final PartLayout LAYOUT = Tier3B6Specs.TOWER.layout();
    /**
     * One value per layout part, from 0 to parts() - 1. It reads LAYOUT during static
     * initialisation, so LAYOUT must stay declared first.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public CoolingTowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<CoolingTowerBlock> codec() {
        return simpleCodec(CoolingTowerBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3B6Specs.TOWER;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new CoolingTowerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Non-base parts return no ticker, so the tower's logic runs once per multiblock, at the
        // base.
        if (!isBase(state)) return null;
        return level.isClientSide()
                ? createTickerHelper(type, PowerBlockEntities.COOLING_TOWER,
                        (l, p, s, entity) -> HeavyMachineBlockEntity.clientTick(l, p, s, entity))
                : createTickerHelper(type, PowerBlockEntities.COOLING_TOWER,
                        (l, p, s, entity) -> HeavyMachineBlockEntity.serverTick(l, p, s, entity));
    }
}
