/*
 * Block for the gas compressor, a multi-part machine with its layout and process parameters in
 * Tier3Specs.GAS_COMPRESSOR. Each placed block records which part it is in PART. Only the base
 * part ticks, through HeavyMachineBlockEntity's client or server tick, and only for the
 * GAS_COMPRESSOR block-entity type.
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

/**
 * ガス圧縮機本体。
 * パラメータは Tier3Specs の1箇所だけ。
 */
public class GasCompressorBlock extends HeavyMachineBlock {
    public static final PartLayout LAYOUT = Tier3Specs.GAS_COMPRESSOR.layout();
    /**
     * The largest value is the layout's part count minus one, read at class load; for example, two
     * parts give PART values 0 and 1.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public GasCompressorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<GasCompressorBlock> codec() {
        // Rebuilds the block from its properties alone.
        return simpleCodec(GasCompressorBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.GAS_COMPRESSOR;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // Supplies the compressor's provider entity, not a processor, for HeavyMachineBlock to
        // place.
        return new GasCompressorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Parts other than the base have no ticker, which keeps one tick per machine.
        if (!isBase(state)) {
            return null;
        }
        // A type other than GAS_COMPRESSOR gets null from the helper; otherwise the side chooses
        // which tick to run.
        return level.isClientSide()
            ? createTickerHelper(type, HeavyBlockEntities.GAS_COMPRESSOR, (l, p, s, be) -> HeavyMachineBlockEntity.clientTick(l, p, s, be))
            : createTickerHelper(type, HeavyBlockEntities.GAS_COMPRESSOR, (l, p, s, be) -> HeavyMachineBlockEntity.serverTick(l, p, s, be));
    }
}
