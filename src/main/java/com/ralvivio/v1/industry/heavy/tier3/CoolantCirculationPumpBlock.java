/*
 * Declares the coolant circulation pump as a multi-part heavy machine whose part count, spec and
 * block entity come from Tier3Specs.COOLANT_PUMP. Only the base part gets a ticker, which forwards
 * to the shared HeavyMachineBlockEntity client or server tick.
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

public class CoolantCirculationPumpBlock extends HeavyMachineBlock {

    public static final PartLayout LAYOUT = Tier3Specs.COOLANT_PUMP.layout();

    /**
     * One value per layout part, from 0 to parts() - 1.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public CoolantCirculationPumpBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * simpleCodec rebuilds the block from its Properties alone, since the constructor takes
     * nothing else.
     */
    @Override
    public MapCodec<CoolantCirculationPumpBlock> codec() {
        return simpleCodec(CoolantCirculationPumpBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.COOLANT_PUMP;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }


    /**
     * The pump entity registers itself under HeavyBlockEntities.COOLANT_PUMP, the type getTicker
     * matches.
     */
    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new CoolantCirculationPumpBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Non-base parts return null, and createTickerHelper also returns null for any other
        // entity type, so only the base pump entity ticks.
        if (!isBase(state)) return null;
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntities.COOLANT_PUMP,
                (lvl, pos, st, be) -> HeavyMachineBlockEntity.clientTick(lvl, pos, st, (HeavyMachineBlockEntity) be))
                : createTickerHelper(type, HeavyBlockEntities.COOLANT_PUMP,
                (lvl, pos, st, be) -> HeavyMachineBlockEntity.serverTick(lvl, pos, st, (HeavyMachineBlockEntity) be));
    }
}
