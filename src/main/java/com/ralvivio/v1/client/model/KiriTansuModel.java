/*
 * Links KiriTansuBlockEntity to Geckolib assets found through the id passed to the defaulted block
 * base.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.furniture.KiriTansuBlockEntity;

public final class KiriTansuModel extends DefaultedBlockGeoModel<KiriTansuBlockEntity> {
    public KiriTansuModel() { super(OukaMod.id("kiri_tansu")); }
}
