package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.CleanroomFilterUnitBlockEntity;

/**
 * The cleanroom filter unit model.
 * Geo, texture and animation assets all resolve from the "cleanroom_filter_unit" id.
 */
public final class CleanroomFilterUnitModel extends DefaultedBlockGeoModel<CleanroomFilterUnitBlockEntity> {
    /**
     * Renaming this id means renaming the filter unit's geo, texture and animation assets with it.
     */
    public CleanroomFilterUnitModel() {
        super(OukaMod.id("cleanroom_filter_unit"));
    }
}
