/*
 * Model for SiloControllerBlockEntity using assets named subspace_silo_interior; no lookup is
 * overridden.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.silo.SiloControllerBlockEntity;

public final class SubspaceSiloInteriorModel extends DefaultedBlockGeoModel<SiloControllerBlockEntity> {
    public SubspaceSiloInteriorModel() { super(OukaMod.id("subspace_silo_interior")); }
}
