/*
 * Geckolib block model for SuperconductingCoilWinderBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.SuperconductingCoilWinderBlockEntity;

public final class SuperconductingCoilWinderModel
        extends DefaultedBlockGeoModel<SuperconductingCoilWinderBlockEntity> {
    /**
     * It supplies only the asset id, and the base derives the geometry, texture and animation
     * paths from it.
     */
    public SuperconductingCoilWinderModel() {
        super(OukaMod.id("superconducting_coil_winder"));
    }
}
