/*
 * Defines the fractionating tower as a multi-part heavy machine. Unlike the calciner, coil winder
 * and jet mill, it takes its entity type from HeavyBlockEntitiesB4, not HeavyBlockEntities. The
 * spec sets the layout and the PART range, the base part gets the tower's entity, and that entity
 * is ticked by the shared client or server tick for its side.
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

/** Tier 3: the fractionating tower — crude in, three cuts out. */
public class SuperconductingFractionatingTowerBlock extends HeavyMachineBlock {

    /**
     * The layout comes from the spec. With 3 by 3 by 8 in Tier3Numbers, that gives up to 72
     * parts.
     */
    public static final PartLayout LAYOUT = Tier3Specs.FRACTIONATING_TOWER.layout();
    /**
     * With 72 parts, PART runs from 0 to 71. A one-part layout would make IntegerProperty throw,
     * since its maximum must exceed its minimum.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public SuperconductingFractionatingTowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<SuperconductingFractionatingTowerBlock> codec() {
        return simpleCodec(SuperconductingFractionatingTowerBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        // This is the same spec that LAYOUT reads, so the PART range and the process stay in step.
        return Tier3Specs.FRACTIONATING_TOWER;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // The entity passes HeavyBlockEntitiesB4.FRACTIONATING_TOWER, the same type that getTicker
        // checks against.
        return new SuperconductingFractionatingTowerBlockEntity(pos, state);
    }

    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (!isBase(state)) {
            // States that isBase rejects get no ticker, so they never run clientTick or
            // serverTick.
            return null;
        }
        // A ticker is built only when the type is FRACTIONATING_TOWER, and the client and server
        // paths are kept apart.
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntitiesB4.FRACTIONATING_TOWER,
                        (given0, given1, given2, given3) -> HeavyMachineBlockEntity.clientTick(given0, given1, given2, (HeavyMachineBlockEntity) given3))
                : createTickerHelper(type, HeavyBlockEntitiesB4.FRACTIONATING_TOWER,
                        (given0, given1, given2, given3) -> HeavyMachineBlockEntity.serverTick(given0, given1, given2, (HeavyMachineBlockEntity) given3));
    }
}
