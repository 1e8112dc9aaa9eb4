/*
 * Binds VacuumSinteringFurnaceBlockEntity to GeckoLib's defaulted block model, which derives its
 * asset paths from the vacuum_sintering_furnace identifier.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.VacuumSinteringFurnaceBlockEntity;

public final class VacuumSinteringFurnaceModel extends DefaultedBlockGeoModel<VacuumSinteringFurnaceBlockEntity> {
    public VacuumSinteringFurnaceModel() {
        super(OukaMod.id("vacuum_sintering_furnace"));
    }
}
