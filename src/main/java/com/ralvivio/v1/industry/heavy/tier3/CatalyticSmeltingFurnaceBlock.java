/*
 * Builds the Catalytic Smelting Furnace as a multi-cell block with one part value per cell of the
 * Tier3Specs.SMELTING_FURNACE layout. The base cell alone creates a block entity with a ticker.
 * That ticker hands each tick to HeavyMachineBlockEntity's shared client or server routine, so all
 * machine behaviour comes from the inherited processor and its spec.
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

/** Catalytic Smelting Furnace multi-cell machine block. */
public class CatalyticSmeltingFurnaceBlock extends HeavyMachineBlock {
    public static final PartLayout LAYOUT = Tier3Specs.SMELTING_FURNACE.layout();
    /**
     * Part values run 0 to parts - 1; for example, a 6-cell layout gives 0..5. A layout of fewer
     * than two cells would make IntegerProperty.create fail.
     */
    public static final IntegerProperty PART =
            IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public CatalyticSmeltingFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<CatalyticSmeltingFurnaceBlock> codec() {
        return simpleCodec(CatalyticSmeltingFurnaceBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.SMELTING_FURNACE;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // The furnace entity carries the SMELTING_FURNACE type that the ticker lookup below
        // compares against.
        return new CatalyticSmeltingFurnaceBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Non-base cells get no ticker, so the furnace runs once per tick from its base.
        if (!isBase(state)) {
            return null;
        }
        // Both tickers are bound to HeavyBlockEntities.SMELTING_FURNACE, which must match the
        // type of the base entity.
        return level.isClientSide()
                ? createTickerHelper(type, HeavyBlockEntities.SMELTING_FURNACE,
                        (l, p, s, e) -> HeavyMachineBlockEntity.clientTick(l, p, s, e))
                : createTickerHelper(type, HeavyBlockEntities.SMELTING_FURNACE,
                        (l, p, s, e) -> HeavyMachineBlockEntity.serverTick(l, p, s, e));
    }
}
