/*
 * Binds IronFurinBlockEntity to its geo, texture and animation assets, all found through the
 * inherited defaulted lookups.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.garden.IronFurinBlockEntity;

public final class IronFurinModel extends DefaultedBlockGeoModel<IronFurinBlockEntity> {
    public IronFurinModel() { super(OukaMod.id("iron_furin")); }
}
