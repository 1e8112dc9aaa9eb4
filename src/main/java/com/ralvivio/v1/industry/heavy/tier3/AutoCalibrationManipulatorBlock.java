/*
 * Builds the manipulator as a multi-cell block whose part property has one value per cell of the
 * spec's layout. Only the base cell creates a ticking entity, and its ticker forwards to the
 * shared HeavyMachineBlockEntity client or server tick, depending on the side.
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
 * Multi-cell machine block for the manipulator; the spec, the part property range and the base
 * entity all come from Tier3Specs.MANIPULATOR, so the layout and the process always agree.
 */
public class AutoCalibrationManipulatorBlock extends HeavyMachineBlock {
    public static final PartLayout LAYOUT = Tier3Specs.MANIPULATOR.layout();
    /**
     * Values run 0 to parts - 1, one per cell; for example, an 8-part layout gives 0..7.
     * IntegerProperty.create rejects a range whose max is not above its min, so the layout needs
     * at least two parts.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public AutoCalibrationManipulatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<AutoCalibrationManipulatorBlock> codec() {
        return simpleCodec(AutoCalibrationManipulatorBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.MANIPULATOR;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // The constructor registers this entity under HeavyBlockEntitiesB5.MANIPULATOR, the same
        // type the ticker below checks against.
        return new AutoCalibrationManipulatorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Non-base cells get no ticker, so the structure ticks once through its base.
        if (!isBase(state)) {
            return null;
        }
        // createTickerHelper yields a ticker only when the given type matches
        // HeavyBlockEntitiesB5.MANIPULATOR, and null otherwise.
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntitiesB5.MANIPULATOR,
                        (l, p, s, e) -> HeavyMachineBlockEntity.clientTick(l, p, s, e))
                : createTickerHelper(type, HeavyBlockEntitiesB5.MANIPULATOR,
                        (l, p, s, e) -> HeavyMachineBlockEntity.serverTick(l, p, s, e));
    }
}
