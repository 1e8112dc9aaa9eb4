/*
 * Geckolib model for OukaBeaconBlockEntity; OukaHaloBeaconModel draws the same type from other
 * assets.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.beacon.OukaBeaconBlockEntity;

public final class OukaBeaconModel extends DefaultedBlockGeoModel<OukaBeaconBlockEntity> {
    public OukaBeaconModel() { super(OukaMod.id("ouka_beacon")); }
}
