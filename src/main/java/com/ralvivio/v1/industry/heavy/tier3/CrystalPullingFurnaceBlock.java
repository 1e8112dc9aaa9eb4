/*
 * Declares the Crystal-Pulling Furnace as a multi-part heavy machine tied to
 * Tier3Specs.CRYSTAL_FURNACE for its layout and process spec. getTicker forwards the base entity
 * to HeavyMachineBlockEntity's client or server tick, depending on the side.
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

/** The Crystal-Pulling Furnace block; only the base part ticks. */
public class CrystalPullingFurnaceBlock extends HeavyMachineBlock {

    public static final PartLayout LAYOUT = Tier3Specs.CRYSTAL_FURNACE.layout();

    /**
     * Values 0 to parts() - 1, one per part of the furnace layout, so a part's state carries its
     * index.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public CrystalPullingFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * simpleCodec rebuilds the block from its Properties alone.
     */
    @Override
    public MapCodec<CrystalPullingFurnaceBlock> codec() {
        return simpleCodec(CrystalPullingFurnaceBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.CRYSTAL_FURNACE;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }


    /**
     * getTicker only hands out tickers for HeavyBlockEntitiesB5.CRYSTAL_FURNACE, so the entity
     * built here must have that type in order to tick.
     */
    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        return new CrystalPullingFurnaceBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        if (!isBase(state)) return null;
        // level.isClientSide() chooses between the client and server tick for the same entity
        // type.
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntitiesB5.CRYSTAL_FURNACE,
                (lvl, pos, st, be) -> HeavyMachineBlockEntity.clientTick(lvl, pos, st, (HeavyMachineBlockEntity) be))
                : createTickerHelper(type, HeavyBlockEntitiesB5.CRYSTAL_FURNACE,
                (lvl, pos, st, be) -> HeavyMachineBlockEntity.serverTick(lvl, pos, st, (HeavyMachineBlockEntity) be));
    }
}
