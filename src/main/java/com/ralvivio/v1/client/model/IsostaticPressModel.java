/*
 * Supplies the Geckolib model for IsostaticPressBlockEntity and overrides nothing, so every asset
 * path derives from one id.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.press.IsostaticPressBlockEntity;

public final class IsostaticPressModel extends DefaultedBlockGeoModel<IsostaticPressBlockEntity> {
    public IsostaticPressModel() { super(OukaMod.id("isostatic_press")); }
}
