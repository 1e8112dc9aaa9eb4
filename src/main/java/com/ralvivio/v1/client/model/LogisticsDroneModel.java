/*
 * Binds LogisticsDroneEntity through the defaulted entity base; SkyportDroneModel binds the same
 * entity type to other assets.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedEntityGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.drone.LogisticsDroneEntity;

public final class LogisticsDroneModel extends DefaultedEntityGeoModel<LogisticsDroneEntity> {
    public LogisticsDroneModel() { super(OukaMod.id("logistics_drone")); }
}
