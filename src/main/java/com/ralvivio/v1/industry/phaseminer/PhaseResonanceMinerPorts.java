/*
 * Exposes the miner's outputPort as its item storage for transfer lookups from every side, since
 * the side is ignored.
 */
package com.ralvivio.v1.industry.phaseminer;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;

public final class PhaseResonanceMinerPorts {
    private PhaseResonanceMinerPorts() {}

    public static void init() {
        ItemStorage.SIDED.registerForBlockEntity(
                (miner, side) -> miner.outputPort(), OukaBlockEntities.PHASE_RESONANCE_MINER);
    }
}
