/*
 * Model for SkyportBlockEntity, whose assets are named logistics_skyport, not skyport.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.skyport.SkyportBlockEntity;

public final class SkyportModel extends DefaultedBlockGeoModel<SkyportBlockEntity> {
    public SkyportModel() { super(OukaMod.id("logistics_skyport")); }
}
