/*
 * Stateless block model for KoinoboriPoleBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.garden.KoinoboriPoleBlockEntity;

/**
 * Geckolib model for the Koinobori pole.
 */
public final class KoinoboriPoleModel extends DefaultedBlockGeoModel<KoinoboriPoleBlockEntity> {
    /**
     * The base derives every asset location from this id, so the string must match the asset file
     * names.
     */
    public KoinoboriPoleModel() {
        super(OukaMod.id("koinobori_pole"));
    }
}
