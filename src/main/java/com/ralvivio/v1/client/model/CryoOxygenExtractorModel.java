package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.CryoOxygenExtractorBlockEntity;

/**
 * The cryo oxygen extractor model.
 * Geo, texture and animation assets all resolve from the "cryo_oxygen_extractor" id.
 */
public final class CryoOxygenExtractorModel extends DefaultedBlockGeoModel<CryoOxygenExtractorBlockEntity> {
    /**
     * Renaming this id means renaming the extractor's geo, texture and animation assets with it.
     */
    public CryoOxygenExtractorModel() {
        super(OukaMod.id("cryo_oxygen_extractor"));
    }
}
