package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.crank.DynamoCrankBlockEntity;

/**
 * The dynamo crank model.
 * Geo, texture and animation assets all resolve from the "dynamo_crank" id.
 */
public final class DynamoCrankModel extends DefaultedBlockGeoModel<DynamoCrankBlockEntity> {
    /**
     * Renaming this id means renaming the crank's geo, texture and animation assets too.
     */
    public DynamoCrankModel() {
        super(OukaMod.id("dynamo_crank"));
    }
}
