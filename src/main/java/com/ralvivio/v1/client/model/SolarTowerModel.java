/*
 * Model for SolarTowerBlockEntity, found under the solar_thermal_tower asset id rather than the
 * class name.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.solar.SolarTowerBlockEntity;

public final class SolarTowerModel extends DefaultedBlockGeoModel<SolarTowerBlockEntity> {
    public SolarTowerModel() { super(OukaMod.id("solar_thermal_tower")); }
}
