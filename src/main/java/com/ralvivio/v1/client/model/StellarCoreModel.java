/*
 * Model for StellarControllerBlockEntity that binds the controller to assets named
 * stellar_reactor_core.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.stellar.StellarControllerBlockEntity;

public final class StellarCoreModel extends DefaultedBlockGeoModel<StellarControllerBlockEntity> {
    public StellarCoreModel() { super(OukaMod.id("stellar_reactor_core")); }
}
