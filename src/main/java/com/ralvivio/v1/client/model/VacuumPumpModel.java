/*
 * Binds VacuumPumpBlockEntity to GeckoLib's defaulted block model, which derives its asset paths
 * from the vacuum_pump identifier.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.VacuumPumpBlockEntity;

public final class VacuumPumpModel extends DefaultedBlockGeoModel<VacuumPumpBlockEntity> {
    public VacuumPumpModel() {
        super(OukaMod.id("vacuum_pump"));
    }
}
