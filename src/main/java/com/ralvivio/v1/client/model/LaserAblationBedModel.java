/*
 * Geckolib block model for LaserAblationBedBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.LaserAblationBedBlockEntity;

public final class LaserAblationBedModel extends DefaultedBlockGeoModel<LaserAblationBedBlockEntity> {
    /**
     * All three asset paths come from this one id through the defaulted base.
     */
    public LaserAblationBedModel() { super(OukaMod.id("laser_ablation_bed")); }
}
