package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.GasTurbineGeneratorBlockEntity;

/**
 * The gas turbine generator model.
 * Geo, texture and animation assets all resolve from the "gas_turbine_generator" id.
 */
public final class GasTurbineGeneratorModel extends DefaultedBlockGeoModel<GasTurbineGeneratorBlockEntity> {
    /**
     * Renaming this id means renaming the generator's geo, texture and animation assets with it.
     */
    public GasTurbineGeneratorModel() {
        super(OukaMod.id("gas_turbine_generator"));
    }
}
