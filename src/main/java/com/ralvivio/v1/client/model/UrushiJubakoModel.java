/*
 * Binds UrushiJubakoBlockEntity to GeckoLib's defaulted block model, which derives its asset paths
 * from the urushi_jubako identifier.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.furniture.UrushiJubakoBlockEntity;

public final class UrushiJubakoModel extends DefaultedBlockGeoModel<UrushiJubakoBlockEntity> {
    public UrushiJubakoModel() {
        super(OukaMod.id("urushi_jubako"));
    }
}
