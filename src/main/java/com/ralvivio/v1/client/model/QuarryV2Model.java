/*
 * A second model over QuarryBlockEntity that differs from QuarryModel only in its asset id, so
 * both draw the same block entity type.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.quarry.QuarryBlockEntity;

/** Model of the v2 sub-crustal thermal bore. */
public final class QuarryV2Model extends DefaultedBlockGeoModel<QuarryBlockEntity> {
    public QuarryV2Model() { super(OukaMod.id("sub_crustal_thermal_bore_v2")); }
}
