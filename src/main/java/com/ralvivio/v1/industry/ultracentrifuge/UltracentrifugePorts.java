/*
 * Registers a block-entity provider with Fabric's sided item lookup when init() runs, choosing the
 * machine's output or input port by the queried face; a query with no side finds no storage.
 */
package com.ralvivio.v1.industry.ultracentrifuge;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.core.Direction;

/** The bottom face extracts outputs; every other face accepts input. */
public final class UltracentrifugePorts {
    private UltracentrifugePorts() {
    }

    public static void init() {
        ItemStorage.SIDED.registerForBlockEntity((machine, side) -> {
            if (side == null)
                return null;
            return side == Direction.DOWN ? machine.outputPort() : machine.inputPort();
        }, OukaBlockEntities.ULTRACENTRIFUGE);
    }
}
