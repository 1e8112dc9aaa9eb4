package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.crusher.HydraulicCrusherBlockEntity;

/**
 * The hydraulic crusher model.
 * Geo, texture and animation assets all resolve from the "hydraulic_crusher" id.
 */
public final class HydraulicCrusherModel extends DefaultedBlockGeoModel<HydraulicCrusherBlockEntity> {
    /**
     * Renaming this id means renaming the crusher's geo, texture and animation assets too.
     */
    public HydraulicCrusherModel() {
        super(OukaMod.id("hydraulic_crusher"));
    }
}
