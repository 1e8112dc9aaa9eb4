package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.drone.DronePortBlockEntity;

/**
 * The logistics drone port model.
 * Geo, texture and animation assets all resolve from the "logistics_drone_port" id.
 */
public final class DronePortModel extends DefaultedBlockGeoModel<DronePortBlockEntity> {
    /**
     * The id is "logistics_drone_port", not the class name; the assets must match it.
     */
    public DronePortModel() {
        super(OukaMod.id("logistics_drone_port"));
    }
}
