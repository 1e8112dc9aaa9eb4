/*
 * Defines the supersonic jet mill as a multi-part heavy machine tied to the JET_MILL entries of
 * Tier3Specs and HeavyBlockEntities. The layout bounds the PART property, spec() gives the shared
 * machine logic its process, and only the base state gets a ticker. The ticker runs
 * HeavyMachineBlockEntity's client or server tick depending on which side the level is.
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

/** Tier 3: the supersonic jet mill. */
public class SupersonicJetMillBlock extends HeavyMachineBlock {

    /**
     * The jet mill's spec is in Tier3Specs, so its layout decides the PART range.
     */
    public static final PartLayout LAYOUT = Tier3Specs.JET_MILL.layout();
    /**
     * Reads LAYOUT during class initialisation, so LAYOUT must be declared first. The range covers
     * 0 to parts minus 1, and it needs at least two parts for IntegerProperty to accept it.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public SupersonicJetMillBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<SupersonicJetMillBlock> codec() {
        // Builds the block from its Properties alone, so the codec encodes no other fields.
        return simpleCodec(SupersonicJetMillBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.JET_MILL;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // The entity's constructor passes JET_MILL for both its type and its spec, the same pair
        // this block uses.
        return new SupersonicJetMillBlockEntity(pos, state);
    }

    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (!isBase(state)) {
            return null;
        }
        // No ticker comes back when the type is not JET_MILL, because createTickerHelper returns
        // null on a mismatch.
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntities.JET_MILL,
                        (given0, given1, given2, given3) -> HeavyMachineBlockEntity.clientTick(given0, given1, given2, (HeavyMachineBlockEntity) given3))
                : createTickerHelper(type, HeavyBlockEntities.JET_MILL,
                        (given0, given1, given2, given3) -> HeavyMachineBlockEntity.serverTick(given0, given1, given2, (HeavyMachineBlockEntity) given3));
    }
}
