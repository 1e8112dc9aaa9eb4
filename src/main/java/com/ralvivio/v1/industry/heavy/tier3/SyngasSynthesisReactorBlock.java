/*
 * Defines the syngas synthesis reactor as a multi-part heavy machine. Like the tower, it takes its
 * entity type from HeavyBlockEntitiesB4. The reactor spec sets how many parts exist and what
 * process the shared HeavyMachineBlock logic runs. Only the base state gets a ticker, which calls
 * the shared client or server tick depending on the level's side.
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

/** Tier 3: the reactor — syngas and a pellet become kerosene. */
public class SyngasSynthesisReactorBlock extends HeavyMachineBlock {

    /**
     * The layout comes from the spec, so at 3 by 3 by 3 it gives up to 27 parts.
     */
    public static final PartLayout LAYOUT = Tier3Specs.SYNGAS_REACTOR.layout();
    /**
     * With 27 parts, PART runs from 0 to 26, and each block state records which of those 27
     * positions it fills. LAYOUT must be declared above this field, because it is read during
     * class initialisation.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public SyngasSynthesisReactorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<SyngasSynthesisReactorBlock> codec() {
        // Rebuilds the block from its Properties only. The spec and layout are fixed constants, so
        // nothing else needs encoding.
        return simpleCodec(SyngasSynthesisReactorBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.SYNGAS_REACTOR;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // Its constructor uses HeavyBlockEntitiesB4.SYNGAS_REACTOR, which matches the type that
        // getTicker checks.
        return new SyngasSynthesisReactorBlockEntity(pos, state);
    }

    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (!isBase(state)) {
            // States that isBase rejects are left without a ticker and never tick.
            return null;
        }
        // The ticker matches SYNGAS_REACTOR. clientTick and serverTick never run on the wrong side.
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntitiesB4.SYNGAS_REACTOR,
                        (given0, given1, given2, given3) -> HeavyMachineBlockEntity.clientTick(given0, given1, given2, (HeavyMachineBlockEntity) given3))
                : createTickerHelper(type, HeavyBlockEntitiesB4.SYNGAS_REACTOR,
                        (given0, given1, given2, given3) -> HeavyMachineBlockEntity.serverTick(given0, given1, given2, (HeavyMachineBlockEntity) given3));
    }
}
