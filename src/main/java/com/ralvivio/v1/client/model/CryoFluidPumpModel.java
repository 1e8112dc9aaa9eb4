package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.pipeline.CryoFluidPumpBlockEntity;

/**
 * The cryo fluid pump model.
 * Geo, texture and animation assets all resolve from the "cryo_fluid_pump" id.
 */
public final class CryoFluidPumpModel extends DefaultedBlockGeoModel<CryoFluidPumpBlockEntity> {
    /**
     * Renaming this id means renaming the pump's geo, texture and animation assets too.
     */
    public CryoFluidPumpModel() {
        super(OukaMod.id("cryo_fluid_pump"));
    }
}
