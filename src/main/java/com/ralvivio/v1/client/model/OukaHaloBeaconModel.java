/*
 * A second model over the beacon block entity, so the model a renderer picks decides which assets
 * are drawn.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.beacon.OukaBeaconBlockEntity;

/** Halo Beacon model; shares {@link OukaBeaconBlockEntity}. */
public final class OukaHaloBeaconModel extends DefaultedBlockGeoModel<OukaBeaconBlockEntity> {
    /**
     * The halo_beacon id sets the geo, texture and animation names.
     */
    public OukaHaloBeaconModel() { super(OukaMod.id("halo_beacon")); }
}
