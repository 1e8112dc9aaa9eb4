package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.GasCompressorBlockEntity;

/**
 * The gas compressor model.
 * Geo, texture and animation assets all resolve from the "gas_compressor" id.
 */
public final class GasCompressorModel extends DefaultedBlockGeoModel<GasCompressorBlockEntity> {
    /**
     * Renaming this id means renaming the compressor's geo, texture and animation assets too.
     */
    public GasCompressorModel() {
        super(OukaMod.id("gas_compressor"));
    }
}
