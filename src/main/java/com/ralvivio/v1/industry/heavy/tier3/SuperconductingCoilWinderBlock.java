/*
 * Defines the superconducting coil winder as a multi-part heavy machine, with every piece keyed to
 * COIL_WINDER in Tier3Specs and HeavyBlockEntities. The layout fixes how many PART values a block
 * state can carry, the spec is reported to the shared HeavyMachineBlock logic, and the base entity
 * is ticked through the shared static client or server tick methods.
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

/** Tier 3: the superconducting coil winder. */
public class SuperconductingCoilWinderBlock extends HeavyMachineBlock {

    /**
     * Must stay above PART, which reads this field while the class initialises.
     */
    public static final PartLayout LAYOUT = Tier3Specs.COIL_WINDER.layout();
    /**
     * The top value is one less than the part count. For a three-part layout, PART takes 0, 1 and
     * 2.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public SuperconductingCoilWinderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<SuperconductingCoilWinderBlock> codec() {
        return simpleCodec(SuperconductingCoilWinderBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        // This is the same constant that LAYOUT and the entity use, so the part count and the
        // process agree.
        return Tier3Specs.COIL_WINDER;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // The entity's constructor passes the same COIL_WINDER spec that spec() returns here.
        return new SuperconductingCoilWinderBlockEntity(pos, state);
    }

    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (!isBase(state)) {
            return null;
        }
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntities.COIL_WINDER,
                        (given0, given1, given2, given3) -> HeavyMachineBlockEntity.clientTick(given0, given1, given2, (HeavyMachineBlockEntity) given3))
                : createTickerHelper(type, HeavyBlockEntities.COIL_WINDER,
                        (given0, given1, given2, given3) -> HeavyMachineBlockEntity.serverTick(given0, given1, given2, (HeavyMachineBlockEntity) given3));
    }
}
