/*
 * Block model for StasisHarvesterBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.harvester.StasisHarvesterBlockEntity;

public final class StasisHarvesterModel extends DefaultedBlockGeoModel<StasisHarvesterBlockEntity> {
    /**
     * The id names all three assets, and no lookup is overridden.
     */
    public StasisHarvesterModel() { super(OukaMod.id("stasis_harvester")); }
}
