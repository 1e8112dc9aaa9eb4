package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.AutoCalibrationManipulatorBlockEntity;

/**
 * The auto-calibration manipulator model.
 * Geo, texture and animation assets all resolve from the "auto_calibration_manipulator" id.
 */
public final class AutoCalibrationManipulatorModel
        extends DefaultedBlockGeoModel<AutoCalibrationManipulatorBlockEntity> {
    /**
     * Renaming this id means renaming the manipulator's geo, texture and animation assets with it.
     */
    public AutoCalibrationManipulatorModel() {
        super(OukaMod.id("auto_calibration_manipulator"));
    }
}
