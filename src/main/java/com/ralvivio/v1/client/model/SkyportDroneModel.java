/*
 * Entity model for LogisticsDroneEntity using skyport_drone assets; LogisticsDroneModel binds the
 * same entity to its own assets.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedEntityGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.drone.LogisticsDroneEntity;

public final class SkyportDroneModel extends DefaultedEntityGeoModel<LogisticsDroneEntity> {
    public SkyportDroneModel() { super(OukaMod.id("skyport_drone")); }
}
