/*
 * Model for SunV2ControllerBlockEntity drawn from sun_v2_core assets, a name that differs from the
 * entity's.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2ControllerBlockEntity;

public final class SunV2CoreModel extends DefaultedBlockGeoModel<SunV2ControllerBlockEntity> {
    public SunV2CoreModel() { super(OukaMod.id("sun_v2_core")); }
}
