/*
 * Geckolib block model for SuperconductingFractionatingTowerBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.SuperconductingFractionatingTowerBlockEntity;

public final class SuperconductingFractionatingTowerModel
        extends DefaultedBlockGeoModel<SuperconductingFractionatingTowerBlockEntity> {
    /**
     * The id must match the asset file names exactly, because the defaulted base builds every
     * asset path from it.
     */
    public SuperconductingFractionatingTowerModel() {
        super(OukaMod.id("superconducting_fractionating_tower"));
    }
}
