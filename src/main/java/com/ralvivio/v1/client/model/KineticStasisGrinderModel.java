/*
 * Geckolib block model for KineticStasisGrinderBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.grinder.KineticStasisGrinderBlockEntity;

public final class KineticStasisGrinderModel extends DefaultedBlockGeoModel<KineticStasisGrinderBlockEntity> {
    /**
     * This single id names the geo, texture and animation assets, so renaming it breaks their
     * lookup.
     */
    public KineticStasisGrinderModel() { super(OukaMod.id("kinetic_stasis_grinder")); }
}
