package com.ralvivio.v1.industry.heavy.stellar;

import com.ralvivio.v1.common.registry.OukaBlocks;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The item storage of the reactor's fuel ports: each port offers the controller's fuel storage on its outward face
 * only, so every port feeds the same buffer.
 */
public final class StellarFuelPorts {
    /**
     * Static holder only; never instantiated.
     */
    private StellarFuelPorts() {
    }

    /**
     * Must run once at startup so that fuel port blocks expose the controller's storage to pipes
     * and hoppers.
     */
    public static void init() {
        ItemStorage.SIDED.registerForBlocks((level, pos, state, blockEntity, side) -> {
            // Lookups on the client, or without a face, get no storage.
            if (!(level instanceof ServerLevel serverLevel) || side == null) {
                return null;
            }
            // The ledger only knows formed reactors, so an unformed or stray port block yields
            // nothing.
            StellarLedger.Reactor reactor = StellarLedger.get(serverLevel).at(pos);
            if (reactor == null) {
                return null;
            }
            int index = StellarGeometry.indexOf(reactor.origin(), pos);
            // The block must sit in a fuel port cell of its shell, and the query must come from
            // that port's outward face. Any other face, or a power port cell, is refused.
            if (index < 0 || StellarGeometry.portAt(StellarGeometry.x(index), StellarGeometry.y(index),
                    StellarGeometry.z(index)) != StellarGeometry.Part.FUEL_PORT
                    || !StellarGeometry.isPort(index, side)) {
                return null;
            }
            // Checked before getBlockEntity so a lookup never loads the controller's chunk.
            if (!serverLevel.isLoaded(reactor.controller())) {
                return null;
            }
            return serverLevel.getBlockEntity(reactor.controller()) instanceof StellarControllerBlockEntity controller
                    ? controller.fuelStorage() : null;
        }, OukaBlocks.STELLAR_REACTOR_FUEL_PORT);
    }

    /** Whether {@code pos} is a fuel port of the shell at {@code origin}. */
    public static boolean isFuelPort(BlockPos origin, net.minecraft.core.BlockPos pos) {
        // Returns -1 for cells outside the box, and false follows.
        int index = StellarGeometry.indexOf(origin, pos);
        return index >= 0 && StellarGeometry.portAt(StellarGeometry.x(index), StellarGeometry.y(index),
                StellarGeometry.z(index)) == StellarGeometry.Part.FUEL_PORT;
    }
}
