/*
 * Block for the electrolytic refining cell, a multi-part machine whose layout and parameters come
 * from Tier3Specs.REFINING_CELL. Each placed block stores its part index in PART. Only the base
 * part gets a ticker, which runs HeavyMachineBlockEntity's client or server tick on the
 * REFINING_CELL block-entity type.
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

/** 電解精錬セル本体。 */
public class ElectrolyticRefiningCellBlock extends HeavyMachineBlock {
    public static final PartLayout LAYOUT = Tier3Specs.REFINING_CELL.layout();
    /**
     * The range is 0 to parts - 1 of the layout, read once when the class loads, so a four-part
     * layout gives part values 0 to 3.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public ElectrolyticRefiningCellBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<ElectrolyticRefiningCellBlock> codec() {
        // The codec rebuilds the block from its properties only.
        return simpleCodec(ElectrolyticRefiningCellBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.REFINING_CELL;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // Hook through which HeavyMachineBlock gets the refining cell processor entity.
        return new ElectrolyticRefiningCellBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Non-base parts get no ticker, so each machine ticks once, at its base.
        if (!isBase(state)) {
            return null;
        }
        // createTickerHelper gives a ticker only when the requested type is REFINING_CELL, and
        // null otherwise.
        return level.isClientSide()
            ? createTickerHelper(type, HeavyBlockEntities.REFINING_CELL, (l, p, s, be) -> HeavyMachineBlockEntity.clientTick(l, p, s, be))
            : createTickerHelper(type, HeavyBlockEntities.REFINING_CELL, (l, p, s, be) -> HeavyMachineBlockEntity.serverTick(l, p, s, be));
    }
}
