package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3b6.IndustrialFlywheelStorageBlockEntity;

/**
 * The industrial flywheel storage model.
 * Geo, texture and animation assets all resolve from the "industrial_flywheel_storage" id.
 */
public final class IndustrialFlywheelStorageModel
        extends DefaultedBlockGeoModel<IndustrialFlywheelStorageBlockEntity> {
    /**
     * Renaming this id means renaming the flywheel's geo, texture and animation assets with it.
     */
    public IndustrialFlywheelStorageModel() {
        super(OukaMod.id("industrial_flywheel_storage"));
    }
}
