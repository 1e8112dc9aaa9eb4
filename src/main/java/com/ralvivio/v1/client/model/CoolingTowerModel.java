package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3b6.CoolingTowerBlockEntity;

/**
 * The cooling tower model.
 * Geo, texture and animation assets all resolve from the "cooling_tower" id.
 */
public final class CoolingTowerModel extends DefaultedBlockGeoModel<CoolingTowerBlockEntity> {
    /**
     * Renaming this id means renaming the tower's geo, texture and animation assets too.
     */
    public CoolingTowerModel() {
        super(OukaMod.id("cooling_tower"));
    }
}
