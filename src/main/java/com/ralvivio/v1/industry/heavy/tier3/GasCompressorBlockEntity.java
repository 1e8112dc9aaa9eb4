/*
 * Block entity for the gas compressor; unlike the processors here, it extends
 * HeavyProviderBlockEntity and only passes its type and the GAS_COMPRESSOR spec.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProviderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** ガス圧縮機 BE: パラメータは Tier3Specs 一箇所。 */
public class GasCompressorBlockEntity extends HeavyProviderBlockEntity {
    public GasCompressorBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.GAS_COMPRESSOR, Tier3Specs.GAS_COMPRESSOR, pos, state);
    }
}
