/*
 * Declares the Cleanroom filter unit as a multi-part heavy machine whose part count, process spec
 * and block entity all come from Tier3Specs.CLEANROOM. The PART state property is sized from the
 * spec's layout. newBaseEntity supplies the CleanroomFilterUnitBlockEntity, and getTicker passes
 * the base part's entity to the shared HeavyMachineBlockEntity client or server tick.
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

/** The Cleanroom's filter unit block; only the base part ticks. */
public class CleanroomFilterUnitBlock extends HeavyMachineBlock {

    public static final PartLayout LAYOUT = Tier3Specs.CLEANROOM.layout();

    /**
     * Ranges from 0 to parts() - 1, so each part index of the Cleanroom layout has exactly one
     * state value; a layout of 4 parts gives values 0 to 3.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public CleanroomFilterUnitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<CleanroomFilterUnitBlock> codec() {
        return simpleCodec(CleanroomFilterUnitBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.CLEANROOM;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }


    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new CleanroomFilterUnitBlockEntity(pos, state);
    }

    /**
     * createTickerHelper yields a ticker only when the requested type is
     * HeavyBlockEntitiesB5.CLEANROOM. That is the same type the filter unit's entity passes to its
     * parent constructor, so the two must stay in step.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (!isBase(state)) return null;
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntitiesB5.CLEANROOM,
                (lvl, pos, st, be) -> HeavyMachineBlockEntity.clientTick(lvl, pos, st, (HeavyMachineBlockEntity) be))
                : createTickerHelper(type, HeavyBlockEntitiesB5.CLEANROOM,
                (lvl, pos, st, be) -> HeavyMachineBlockEntity.serverTick(lvl, pos, st, (HeavyMachineBlockEntity) be));
    }
}
