/*
 * Block model for PlasmaArcGasifierBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.PlasmaArcGasifierBlockEntity;

public final class PlasmaArcGasifierModel
        extends DefaultedBlockGeoModel<PlasmaArcGasifierBlockEntity> {
    /**
     * This one id yields every asset path through the inherited defaulted lookups.
     */
    public PlasmaArcGasifierModel() { super(OukaMod.id("plasma_arc_gasifier")); }
}
