package com.ralvivio.v1.industry.timber;

import com.ralvivio.v1.common.registry.OukaBlocks;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Exposes the timber mill's output slots as item storage on every part of the mill, via its base. */
public final class TimberMillPorts {

    private TimberMillPorts() {
    }

    public static void init() {
        // Registered for the mill block only. When the base position holds no mill entity, the
        // lookup yields null, and that part exposes no storage.
        ItemStorage.SIDED.registerForBlocks((level, pos, state, be, direction) -> {
            // The base entity serves itself; any other part looks up its base.
            BlockEntity base = be instanceof TimberMillBlockEntity
                    ? be
                    : level.getBlockEntity(OukaBlocks.TIMBER_MILL.basePos(pos, state));
            return base instanceof TimberMillBlockEntity mill ? mill.outputPort() : null;
        }, OukaBlocks.TIMBER_MILL);
    }
}
