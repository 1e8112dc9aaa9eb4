package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.HeavyWaterElectrolyserBlockEntity;

/**
 * The heavy-water electrolyser model.
 * Geo, texture and animation assets all resolve from the "heavy_water_electrolyser" id.
 */
public final class HeavyWaterElectrolyserModel
        extends DefaultedBlockGeoModel<HeavyWaterElectrolyserBlockEntity> {
    /**
     * Renaming this id means renaming the electrolyser's geo, texture and animation assets with
     * it.
     */
    public HeavyWaterElectrolyserModel() {
        super(OukaMod.id("heavy_water_electrolyser"));
    }
}
