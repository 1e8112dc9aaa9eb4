package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.CatalyticSmeltingFurnaceBlockEntity;

/**
 * The catalytic smelting furnace model.
 * Geo, texture and animation assets all resolve from the "catalytic_smelting_furnace" id.
 */
public final class CatalyticSmeltingFurnaceModel
        extends DefaultedBlockGeoModel<CatalyticSmeltingFurnaceBlockEntity> {
    /**
     * Renaming this id means renaming the furnace's geo, texture and animation assets with it.
     */
    public CatalyticSmeltingFurnaceModel() {
        super(OukaMod.id("catalytic_smelting_furnace"));
    }
}
