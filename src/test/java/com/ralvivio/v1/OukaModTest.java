package com.ralvivio.v1;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.beacon.BeaconLedger;
import com.ralvivio.v1.common.component.BeaconTuningComponent;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 1: the common start registers the mod's content, and a chunk load reconciles the ledgers. */
class OukaModTest {

    @Test
    void startRegistersContentAndChunkLoadDropsVanishedBeacons() throws Exception {
        Host host = Host.get();
        assertSame(OukaBlocks.OUKA_BEACON, BuiltInRegistries.BLOCK.getValue(OukaMod.id("ouka_beacon")));
        assertSame(OukaItems.OUKA_BEACON, BuiltInRegistries.ITEM.getValue(OukaMod.id("ouka_beacon")));

        // Chunk (124, 11) is touched by no other test: its first load runs the reconcile listener.
        ServerLevel level = host.server.overworld();
        // Block x 1990 >> 4 = 124 and z 180 >> 4 = 11, so this position lies in chunk (124, 11).
        BlockPos gone = new BlockPos(1990, 100, 180);
        BeaconLedger ledger = BeaconLedger.get(level);
        // The entry is put without any beacon being placed at that spot.
        ledger.put(new BeaconLedger.Entry(gone, BeaconTuningComponent.OFF, Optional.empty()));
        // The first load of this chunk runs the reconcile, which must drop the orphan entry.
        level.getChunk(124, 11);
        assertTrue(ledger.at(gone).isEmpty(), "a ledger entry without its beacon survived the chunk load");
    }
}
