package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.CarbideForgeBlockEntity;

/**
 * The carbide forge model.
 * Geo, texture and animation assets all resolve from the "carbide_forge" id.
 */
public final class CarbideForgeModel extends DefaultedBlockGeoModel<CarbideForgeBlockEntity> {
    /**
     * Renaming this id means renaming the forge's geo, texture and animation assets too.
     */
    public CarbideForgeModel() {
        super(OukaMod.id("carbide_forge"));
    }
}
