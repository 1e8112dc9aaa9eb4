/*
 * Block class for the flywheel storage multiblock. Each placed part holds a PART index from the
 * FLYWHEEL layout, and only the base part gets a block entity and a ticker. The ticker runs
 * clientTick or serverTick depending on the side.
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

/**
 * 储能飞轮多方块：仅基座挂载 ticker。
 */
public class IndustrialFlywheelStorageBlock extends PowerMachineBlock {

    public static final PartLayout LAYOUT = Tier3B6Specs.FLYWHEEL.layout();
    /**
     * The range follows the layout's part count, so a layout of 4 parts gives indices 0 to 3; it
     * is fixed once the class loads.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public IndustrialFlywheelStorageBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<IndustrialFlywheelStorageBlock> codec() {
        // The codec rebuilds the block from its properties alone.
        return simpleCodec(IndustrialFlywheelStorageBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3B6Specs.FLYWHEEL;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new IndustrialFlywheelStorageBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
        Level level,
        BlockState state,
        BlockEntityType<T> type
    ) {
        // Non-base parts get no ticker, so the whole multiblock ticks once per tick through its
        // base.
        if (!isBase(state)) {
            return null;
        }
        // createTickerHelper yields a ticker only when the requested type is the FLYWHEEL entity
        // type, and null for any other type.
        return level.isClientSide()
            ? createTickerHelper(type, PowerBlockEntities.FLYWHEEL, HeavyMachineBlockEntity::clientTick)
            : createTickerHelper(type, PowerBlockEntities.FLYWHEEL, HeavyMachineBlockEntity::serverTick);
    }
}
