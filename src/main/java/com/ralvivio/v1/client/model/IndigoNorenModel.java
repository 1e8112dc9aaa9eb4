package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.hanging.IndigoNorenBlockEntity;

/**
 * The indigo noren (暖簾) model.
 * Geo, texture and animation assets all resolve from the "indigo_noren" id.
 */
public final class IndigoNorenModel extends DefaultedBlockGeoModel<IndigoNorenBlockEntity> {
    /**
     * Renaming this id means renaming the noren's geo, texture and animation assets too.
     */
    public IndigoNorenModel() {
        super(OukaMod.id("indigo_noren"));
    }
}
