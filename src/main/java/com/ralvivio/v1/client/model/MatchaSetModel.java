/*
 * Model for MatchaSetBlockEntity; everything but the asset id is inherited from the defaulted
 * block base.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.furniture.MatchaSetBlockEntity;

public final class MatchaSetModel extends DefaultedBlockGeoModel<MatchaSetBlockEntity> {
    public MatchaSetModel() { super(OukaMod.id("matcha_set")); }
}
