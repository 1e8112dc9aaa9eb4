/*
 * Geckolib block model for MoltenSaltExchangerBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3b6.MoltenSaltExchangerBlockEntity;

public final class MoltenSaltExchangerModel extends DefaultedBlockGeoModel<MoltenSaltExchangerBlockEntity> {
    /**
     * Only the id is supplied, and the defaulted base handles the geometry, texture and animation
     * lookups.
     */
    public MoltenSaltExchangerModel() {
        super(OukaMod.id("molten_salt_exchanger"));
    }
}
