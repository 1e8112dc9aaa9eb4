/*
 * Builds the Catalyst Pelletiser as a multi-cell block whose part property has one value per cell
 * of the Tier3Specs.PELLETISER layout. Only the base cell gets a ticker, and it delegates to the
 * shared HeavyMachineBlockEntity client or server tick, using the HeavyBlockEntities.PELLETISER
 * type.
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

/** Catalyst Pelletiser multi-cell machine block. */
public class CatalystPelletiserBlock extends HeavyMachineBlock {
    public static final PartLayout LAYOUT = Tier3Specs.PELLETISER.layout();
    /**
     * Ranges from 0 to parts - 1. IntegerProperty.create needs max above min, so the layout must
     * hold at least two cells.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public CatalystPelletiserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<CatalystPelletiserBlock> codec() {
        return simpleCodec(CatalystPelletiserBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.PELLETISER;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // This entity's constructor uses HeavyBlockEntities.PELLETISER, which must match the type
        // passed to createTickerHelper below, or no ticker is returned.
        return new CatalystPelletiserBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Every non-base cell returns null, leaving all processing to the base entity.
        if (!isBase(state)) {
            return null;
        }
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntities.PELLETISER,
                        (l, p, s, e) -> HeavyMachineBlockEntity.clientTick(l, p, s, e))
                : createTickerHelper(type, HeavyBlockEntities.PELLETISER,
                        (l, p, s, e) -> HeavyMachineBlockEntity.serverTick(l, p, s, e));
    }
}
