/*
 * Block for the gas centrifuge tower, a multi-part machine that takes its layout and process
 * parameters from Tier3Specs.GAS_CENTRIFUGE. Each placed block carries its part index in PART.
 * Ticking is limited to the base part, which is driven by HeavyMachineBlockEntity's client or
 * server tick for the GAS_CENTRIFUGE block-entity type.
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
 * ガス遠心機タワー本体。
 * パラメータは Tier3Specs の1箇所だけ。
 */
public class GasCentrifugeTowerBlock extends HeavyMachineBlock {
    public static final PartLayout LAYOUT = Tier3Specs.GAS_CENTRIFUGE.layout();
    /**
     * Part values run from 0 to parts - 1 of the layout, fixed when the class loads; a three-part
     * tower would allow 0, 1 and 2.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, LAYOUT.parts() - 1);

    public GasCentrifugeTowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<GasCentrifugeTowerBlock> codec() {
        // Decodes only the block properties and hands them to the constructor.
        return simpleCodec(GasCentrifugeTowerBlock::new);
    }

    @Override
    public ProcessSpec spec() {
        return Tier3Specs.GAS_CENTRIFUGE;
    }

    @Override
    public IntegerProperty partProperty() {
        return PART;
    }

    @Override
    protected BlockEntity newBaseEntity(BlockPos pos, BlockState state) {
        // Creates the centrifuge processor entity when HeavyMachineBlock asks for the base entity.
        return new GasCentrifugeTowerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the base returns a ticker; any other part returns null and does not tick.
        if (!isBase(state)) {
            return null;
        }
        // The helper checks that the type matches GAS_CENTRIFUGE, otherwise it returns null, and
        // the side decides between the client and server tick.
        return level.isClientSide()
            ? createTickerHelper(type, HeavyBlockEntities.GAS_CENTRIFUGE, (l, p, s, be) -> HeavyMachineBlockEntity.clientTick(l, p, s, be))
            : createTickerHelper(type, HeavyBlockEntities.GAS_CENTRIFUGE, (l, p, s, be) -> HeavyMachineBlockEntity.serverTick(l, p, s, be));
    }
}
