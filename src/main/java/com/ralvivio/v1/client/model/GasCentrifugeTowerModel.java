package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.GasCentrifugeTowerBlockEntity;

/**
 * The gas centrifuge tower model.
 * Geo, texture and animation assets all resolve from the "gas_centrifuge_tower" id.
 */
public final class GasCentrifugeTowerModel extends DefaultedBlockGeoModel<GasCentrifugeTowerBlockEntity> {
    /**
     * Renaming this id means renaming the tower's geo, texture and animation assets too.
     */
    public GasCentrifugeTowerModel() {
        super(OukaMod.id("gas_centrifuge_tower"));
    }
}
