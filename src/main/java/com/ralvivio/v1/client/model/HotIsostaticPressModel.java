package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.HotIsostaticPressBlockEntity;

/**
 * The hot isostatic press model.
 * Geo, texture and animation assets all resolve from the "hot_isostatic_press" id.
 */
public final class HotIsostaticPressModel extends DefaultedBlockGeoModel<HotIsostaticPressBlockEntity> {
    /**
     * Renaming this id means renaming the press's geo, texture and animation assets too.
     */
    public HotIsostaticPressModel() {
        super(OukaMod.id("hot_isostatic_press"));
    }
}
