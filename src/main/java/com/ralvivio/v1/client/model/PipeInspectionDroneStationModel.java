/*
 * Block model for PipeInspectionDroneStationBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.PipeInspectionDroneStationBlockEntity;

public final class PipeInspectionDroneStationModel
        extends DefaultedBlockGeoModel<PipeInspectionDroneStationBlockEntity> {
    /**
     * The id must match the asset file names, because the defaulted base builds each asset path
     * from it.
     */
    public PipeInspectionDroneStationModel() { super(OukaMod.id("pipe_inspection_drone_station")); }
}
