package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.fission.FissionCoreBlockEntity;

/**
 * The heavy-duty fission core model.
 * Geo, texture and animation assets all resolve from the "heavy_duty_fission_core" id.
 */
public final class FissionCoreModel extends DefaultedBlockGeoModel<FissionCoreBlockEntity> {
    /**
     * The id is "heavy_duty_fission_core", longer than the class name; the assets must match it.
     */
    public FissionCoreModel() {
        super(OukaMod.id("heavy_duty_fission_core"));
    }
}
