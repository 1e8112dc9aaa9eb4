/*
 * Geckolib block model for MolecularCrafterBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.crafter.MolecularCrafterBlockEntity;

public final class MolecularCrafterModel
        extends DefaultedBlockGeoModel<MolecularCrafterBlockEntity> {
    /**
     * The asset id is molecular_micro_crafter, not the class name, so the asset files must use
     * that name.
     */
    public MolecularCrafterModel() { super(OukaMod.id("molecular_micro_crafter")); }
}
