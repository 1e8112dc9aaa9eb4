package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.garden.GlassFurinBlockEntity;

/**
 * The glass furin (風鈴) model.
 * Geo, texture and animation assets all resolve from the "glass_furin" id.
 */
public final class GlassFurinModel extends DefaultedBlockGeoModel<GlassFurinBlockEntity> {
    /**
     * Renaming this id means renaming the furin's geo, texture and animation assets too.
     */
    public GlassFurinModel() {
        super(OukaMod.id("glass_furin"));
    }
}
