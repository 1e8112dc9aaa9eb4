/*
 * Block model for TachyonOverdriveBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.overdrive.TachyonOverdriveBlockEntity;

public final class TachyonOverdriveModel extends DefaultedBlockGeoModel<TachyonOverdriveBlockEntity> {
    /**
     * The asset id matches the class name, and all three asset paths derive from it.
     */
    public TachyonOverdriveModel() { super(OukaMod.id("tachyon_overdrive")); }
}
