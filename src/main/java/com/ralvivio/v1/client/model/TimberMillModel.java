/*
 * Binds TimberMillBlockEntity to GeckoLib's defaulted block model, which derives its asset paths
 * from the automated_timber_mill identifier.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.timber.TimberMillBlockEntity;

public final class TimberMillModel extends DefaultedBlockGeoModel<TimberMillBlockEntity> {
    public TimberMillModel() {
        super(OukaMod.id("automated_timber_mill"));
    }
}
