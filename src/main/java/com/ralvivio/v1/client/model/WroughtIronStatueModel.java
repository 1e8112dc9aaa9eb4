/*
 * Binds WroughtIronStatueBlockEntity to GeckoLib's defaulted block model, which derives its asset
 * paths from the wrought_iron_statue identifier.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.sovereign.statue.WroughtIronStatueBlockEntity;

public final class WroughtIronStatueModel extends DefaultedBlockGeoModel<WroughtIronStatueBlockEntity> {
    public WroughtIronStatueModel() {
        super(OukaMod.id("wrought_iron_statue"));
    }
}
