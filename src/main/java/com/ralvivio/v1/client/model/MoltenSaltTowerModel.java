/*
 * Model for MoltenSaltTowerBlockEntity whose assets are found under molten_salt_solar_tower, not
 * under the class name.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.solar.MoltenSaltTowerBlockEntity;

public final class MoltenSaltTowerModel extends DefaultedBlockGeoModel<MoltenSaltTowerBlockEntity> {
    public MoltenSaltTowerModel() { super(OukaMod.id("molten_salt_solar_tower")); }
}
