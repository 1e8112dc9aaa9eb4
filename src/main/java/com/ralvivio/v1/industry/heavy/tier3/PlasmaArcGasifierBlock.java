/*
 * Defines the plasma arc gasifier as a multi-block machine bound to Tier3Specs.GASIFIER. It
 * supplies HeavyMachineBlock with the spec, the part property, the base-cell
 * PlasmaArcGasifierBlockEntity and a ticker, and leaves structure handling to the parent.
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

public class PlasmaArcGasifierBlock extends HeavyMachineBlock {

    public static final PartLayout LAYOUT = Tier3Specs.GASIFIER.layout();
    /**
     * Part values run from 0 to the layout's part count minus one, and they depend on LAYOUT being
     * initialised above.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public PlasmaArcGasifierBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<PlasmaArcGasifierBlock> codec() {
        return simpleCodec(PlasmaArcGasifierBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.GASIFIER;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new PlasmaArcGasifierBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the base cell ticks; every other cell returns null.
        if (!isBase(state)) {
            return null;
        }
        // Client and server get separate static ticks; createTickerHelper returns null when the
        // requested type is not the gasifier's.
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntitiesB4.GASIFIER,
                        (lvl, pos, st, be) -> HeavyMachineBlockEntity.clientTick(lvl, pos, st, (HeavyMachineBlockEntity) be))
                : createTickerHelper(type, HeavyBlockEntitiesB4.GASIFIER,
                        (lvl, pos, st, be) -> HeavyMachineBlockEntity.serverTick(lvl, pos, st, (HeavyMachineBlockEntity) be));
    }
}
