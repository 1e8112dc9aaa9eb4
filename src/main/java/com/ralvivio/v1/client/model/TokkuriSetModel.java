/*
 * Renders TablewareBlockEntity through GeckoLib's defaulted block model, which derives its asset
 * paths from the tokkuri_set identifier.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.furniture.TablewareBlockEntity;

public final class TokkuriSetModel extends DefaultedBlockGeoModel<TablewareBlockEntity> {
    public TokkuriSetModel() {
        super(OukaMod.id("tokkuri_set"));
    }
}
