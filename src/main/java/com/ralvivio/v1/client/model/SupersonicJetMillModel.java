/*
 * Block model for SupersonicJetMillBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.SupersonicJetMillBlockEntity;

public final class SupersonicJetMillModel
        extends DefaultedBlockGeoModel<SupersonicJetMillBlockEntity> {
    /**
     * Nothing is overridden, so every asset loads from supersonic_jet_mill.
     */
    public SupersonicJetMillModel() { super(OukaMod.id("supersonic_jet_mill")); }
}
