package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.solar.HeliostatBlockEntity;

/**
 * The heliostat model.
 * Geo, texture and animation assets all resolve from the "heliostat" id.
 */
public final class HeliostatModel extends DefaultedBlockGeoModel<HeliostatBlockEntity> {
    /**
     * Renaming this id means renaming the heliostat's assets along with it.
     */
    public HeliostatModel() {
        super(OukaMod.id("heliostat"));
    }
}
