package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.bioreactor.BioReactorBlockEntity;

/**
 * The bio-reactor culture vat model.
 * Geo, texture and animation assets all resolve from the "bio_reactor_culture_vat" id.
 */
public final class BioReactorModel extends DefaultedBlockGeoModel<BioReactorBlockEntity> {
    /**
     * The id is longer than the class name, and the asset files must carry the full id.
     */
    public BioReactorModel() {
        super(OukaMod.id("bio_reactor_culture_vat"));
    }
}
