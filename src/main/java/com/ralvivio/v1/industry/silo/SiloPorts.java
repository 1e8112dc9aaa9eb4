package com.ralvivio.v1.industry.silo;

import com.ralvivio.v1.common.registry.OukaBlocks;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.server.level.ServerLevel;

/**
 * Exposes a silo's shared storage through the port faces of its port cells. Lookups resolve only server-side; a position outside any silo,
 * an index outside the silo or a face that is not a port yields no storage.
 */
public final class SiloPorts {
    private SiloPorts() {}

    public static void init() {
        ItemStorage.SIDED.registerForBlocks((level, pos, state, blockEntity, direction) -> {
            // Client levels and unsided queries with a null direction get no storage.
            if (!(level instanceof ServerLevel server) || direction == null) {
                return null;
            }
            SiloLedger.Silo silo = SiloLedger.get(server).at(pos);
            if (silo == null) {
                return null;
            }
            int index = silo.indexOf(pos);
            // A negative index means the position is not a cell of this silo, and faces that are
            // not ports expose nothing.
            if (index < 0 || !SiloGeometry.isPort(index, direction)) {
                return null;
            }
            // Looked up by silo id, so every port of one silo reaches its shared storage.
            return SiloStorages.of(server.getServer(), silo.id()).storage();
        }, OukaBlocks.SUBSPACE_SILO_PORT);
    }
}
