/*
 * Binds TrackingHeliostatBlockEntity to GeckoLib's defaulted block model, which derives its asset
 * paths from the tracking_heliostat identifier.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.solar.TrackingHeliostatBlockEntity;

public final class TrackingHeliostatModel extends DefaultedBlockGeoModel<TrackingHeliostatBlockEntity> {
    public TrackingHeliostatModel() {
        super(OukaMod.id("tracking_heliostat"));
    }
}
