package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.CrystalPullingFurnaceBlockEntity;

/**
 * The crystal pulling furnace model.
 * Geo, texture and animation assets all resolve from the "crystal_pulling_furnace" id.
 */
public final class CrystalPullingFurnaceModel
        extends DefaultedBlockGeoModel<CrystalPullingFurnaceBlockEntity> {
    /**
     * Renaming this id means renaming the furnace's geo, texture and animation assets with it.
     */
    public CrystalPullingFurnaceModel() {
        super(OukaMod.id("crystal_pulling_furnace"));
    }
}
