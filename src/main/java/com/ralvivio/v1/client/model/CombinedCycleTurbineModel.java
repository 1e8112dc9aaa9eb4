package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.CombinedCycleTurbineBlockEntity;

/**
 * The combined-cycle turbine model.
 * Geo, texture and animation assets all resolve from the "combined_cycle_turbine" id.
 */
public final class CombinedCycleTurbineModel extends DefaultedBlockGeoModel<CombinedCycleTurbineBlockEntity> {
    /**
     * Renaming this id means renaming the turbine's geo, texture and animation assets with it.
     */
    public CombinedCycleTurbineModel() {
        super(OukaMod.id("combined_cycle_turbine"));
    }
}
