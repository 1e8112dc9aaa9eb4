/*
 * Geckolib model for PhaseResonanceMinerBlockEntity, with no overrides.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.phaseminer.PhaseResonanceMinerBlockEntity;

/**
 * Geo (Bedrock) model for the Phase-Resonance Miner.
 */
public final class PhaseResonanceMinerModel extends DefaultedBlockGeoModel<PhaseResonanceMinerBlockEntity> {
    /**
     * The base derives every asset location from this id, so the asset file names must match
     * phase_resonance_miner.
     */
    public PhaseResonanceMinerModel() {
        super(OukaMod.id("phase_resonance_miner"));
    }
}
