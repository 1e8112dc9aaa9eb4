package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3b6.ArtificialSunCoreBlockEntity;

/**
 * The artificial sun core model.
 * Geo, texture and animation assets all resolve from the "artificial_sun_core" id.
 */
public final class ArtificialSunCoreModel extends DefaultedBlockGeoModel<ArtificialSunCoreBlockEntity> {
    /**
     * Renaming this id means renaming the core's geo, texture and animation assets with it.
     */
    public ArtificialSunCoreModel() {
        super(OukaMod.id("artificial_sun_core"));
    }
}
