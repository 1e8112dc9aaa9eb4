/*
 * Declares the Cryo Oxygen Extractor as a multi-part heavy machine whose layout, spec and
 * processor block entity all follow Tier3Specs.CRYO_EXTRACTOR. newBaseEntity builds the base
 * part's entity, which is ticked through HeavyMachineBlockEntity's shared client and server ticks
 * on the matching side.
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

/** The Cryo Oxygen Extractor block; only the base part ticks. */
public class CryoOxygenExtractorBlock extends HeavyMachineBlock {

    public static final PartLayout LAYOUT = Tier3Specs.CRYO_EXTRACTOR.layout();

    /**
     * Sized from LAYOUT, so each part index from 0 to parts() - 1 is a valid state value.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public CryoOxygenExtractorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * simpleCodec rebuilds the block from its Properties alone.
     */
    @Override
    public MapCodec<CryoOxygenExtractorBlock> codec() {
        return simpleCodec(CryoOxygenExtractorBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.CRYO_EXTRACTOR;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }


    /**
     * The extractor entity passes HeavyBlockEntities.CRYO_EXTRACTOR to its parent, the same type
     * getTicker checks against.
     */
    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new CryoOxygenExtractorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The side check picks clientTick or serverTick; non-base parts and any other entity type
        // get null.
        if (!isBase(state)) return null;
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntities.CRYO_EXTRACTOR,
                (lvl, pos, st, be) -> HeavyMachineBlockEntity.clientTick(lvl, pos, st, (HeavyMachineBlockEntity) be))
                : createTickerHelper(type, HeavyBlockEntities.CRYO_EXTRACTOR,
                (lvl, pos, st, be) -> HeavyMachineBlockEntity.serverTick(lvl, pos, st, (HeavyMachineBlockEntity) be));
    }
}
