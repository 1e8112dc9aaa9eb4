/*
 * Binds UltracentrifugeBlockEntity to GeckoLib's defaulted block model, which derives its asset
 * paths from the ultracentrifuge identifier.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.ultracentrifuge.UltracentrifugeBlockEntity;

public final class UltracentrifugeModel extends DefaultedBlockGeoModel<UltracentrifugeBlockEntity> {
    public UltracentrifugeModel() {
        super(OukaMod.id("ultracentrifuge"));
    }
}
