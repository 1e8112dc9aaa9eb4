package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.centrifuge.CentrifugeBlockEntity;

/**
 * The molecular centrifuge model.
 * Geo, texture and animation assets all resolve from the "molecular_centrifuge" id.
 */
public final class CentrifugeModel extends DefaultedBlockGeoModel<CentrifugeBlockEntity> {
    /**
     * The id is "molecular_centrifuge" rather than the class name; the assets must use that id.
     */
    public CentrifugeModel() {
        super(OukaMod.id("molecular_centrifuge"));
    }
}
