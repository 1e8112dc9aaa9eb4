package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.HighPressureIonImplanterBlockEntity;

/**
 * The high-pressure ion implanter model.
 * Geo, texture and animation assets all resolve from the "high_pressure_ion_implanter" id.
 */
public final class HighPressureIonImplanterModel
        extends DefaultedBlockGeoModel<HighPressureIonImplanterBlockEntity> {
    /**
     * Renaming this id means renaming the implanter's geo, texture and animation assets along with
     * it.
     */
    public HighPressureIonImplanterModel() {
        super(OukaMod.id("high_pressure_ion_implanter"));
    }
}
