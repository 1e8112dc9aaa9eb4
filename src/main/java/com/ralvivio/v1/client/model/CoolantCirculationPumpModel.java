package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.CoolantCirculationPumpBlockEntity;

/**
 * The coolant circulation pump model.
 * Geo, texture and animation assets all resolve from the "coolant_circulation_pump" id.
 */
public final class CoolantCirculationPumpModel
        extends DefaultedBlockGeoModel<CoolantCirculationPumpBlockEntity> {
    /**
     * Renaming this id means renaming the pump's geo, texture and animation assets along with it.
     */
    public CoolantCirculationPumpModel() {
        super(OukaMod.id("coolant_circulation_pump"));
    }
}
