/*
 * Defines the vacuum pump as a multi-cell heavy machine. Its layout and part-index property come
 * from Tier3Specs.VACUUM_PUMP, and newBaseEntity supplies a VacuumPumpBlockEntity. getTicker gives
 * only the base cell a client or server tick from HeavyMachineBlockEntity.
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

/**
 * The vacuum pump block; only its base cell carries a block entity and ticks.
 */
public class VacuumPumpBlock extends HeavyMachineBlock {

    /**
     * PART's upper bound reads this field, so it must be declared first; a forward reference by
     * simple name would not compile.
     */
    public static final PartLayout LAYOUT = Tier3Specs.VACUUM_PUMP.layout();
    /**
     * The inclusive range 0 to parts() - 1 gives one state value per part index of the layout.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public VacuumPumpBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public MapCodec<VacuumPumpBlock> codec() {
        // simpleCodec rebuilds the block from its properties through this constructor.
        return simpleCodec(VacuumPumpBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.VACUUM_PUMP;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // The entity created here carries the HeavyBlockEntities.VACUUM_PUMP type that getTicker
        // matches against.
        return new VacuumPumpBlockEntity(pos, state);
    }

    /**
     * createTickerHelper returns the ticker only when type equals HeavyBlockEntities.VACUUM_PUMP
     * and null otherwise, so a mismatched entity type never ticks.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (!isBase(state)) {
            return null;
        }
        return level.isClientSide()
                ? createTickerHelper(
                    type,
                    HeavyBlockEntities.VACUUM_PUMP,
                    (l, p, s, t) -> HeavyMachineBlockEntity.clientTick(l, p, s, t))
                : createTickerHelper(
                    type,
                    HeavyBlockEntities.VACUUM_PUMP,
                    (l, p, s, t) -> HeavyMachineBlockEntity.serverTick(l, p, s, t));
    }
}
