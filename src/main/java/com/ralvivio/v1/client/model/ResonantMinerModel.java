/*
 * Model for ResonantMinerBlockEntity whose assets are found under resonant_miner_head, not under
 * the class name.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.miner.ResonantMinerBlockEntity;

public final class ResonantMinerModel extends DefaultedBlockGeoModel<ResonantMinerBlockEntity> {
    public ResonantMinerModel() { super(OukaMod.id("resonant_miner_head")); }
}
