package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.hanging.BambooSudareBlockEntity;

/**
 * The bamboo sudare (簾) model.
 * Geo, texture and animation assets all resolve from the "bamboo_sudare" id.
 */
public final class BambooSudareModel extends DefaultedBlockGeoModel<BambooSudareBlockEntity> {
    /**
     * Renaming this id means renaming the sudare's geo, texture and animation assets too.
     */
    public BambooSudareModel() {
        super(OukaMod.id("bamboo_sudare"));
    }
}
