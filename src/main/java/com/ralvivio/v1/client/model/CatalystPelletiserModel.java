package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.CatalystPelletiserBlockEntity;

/**
 * The catalyst pelletiser model.
 * Geo, texture and animation assets all resolve from the "catalyst_pelletiser" id.
 */
public final class CatalystPelletiserModel extends DefaultedBlockGeoModel<CatalystPelletiserBlockEntity> {
    /**
     * Renaming this id means renaming the pelletiser's geo, texture and animation assets with it.
     */
    public CatalystPelletiserModel() {
        super(OukaMod.id("catalyst_pelletiser"));
    }
}
