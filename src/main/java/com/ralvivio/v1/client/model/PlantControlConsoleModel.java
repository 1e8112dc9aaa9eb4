/*
 * Geckolib block model for PlantControlConsoleBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3b6.PlantControlConsoleBlockEntity;

public final class PlantControlConsoleModel extends DefaultedBlockGeoModel<PlantControlConsoleBlockEntity> {
    /**
     * The assets come from plant_control_console, and no lookup is overridden.
     */
    public PlantControlConsoleModel() { super(OukaMod.id("plant_control_console")); }
}
