package com.ralvivio.v1.industry.heavy.sunv2;

import com.ralvivio.v1.common.registry.OukaBlocks;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.server.level.ServerLevel;

/**
 * The item storage of the sun V2's fuel ports: a port of a formed shell offers its controller's fuel storage on its
 * outward face only, so every port feeds the same buffer.
 */
public final class SunV2FuelPorts {

    private SunV2FuelPorts() {}

    /** Registers the fuel port lookup; runs once at startup. */
    public static void init() {
        ItemStorage.SIDED.registerForBlocks((level, pos, state, blockEntity, side) -> {
            // Client-side lookups and sideless queries get no storage.
            if (!(level instanceof ServerLevel serverLevel) || side == null) {
                return null;
            }
            SunV2Ledger.Reactor reactor = SunV2Ledger.get(serverLevel).at(pos);
            // No reactor is recorded at this position, so this port is not part of a formed shell.
            if (reactor == null) {
                return null;
            }
            int index = SunV2Geometry.indexOf(reactor.origin(), pos);
            // Only fuel port cells answer, only on their outward face, and only while the
            // controller's chunk is loaded, so the lookup never reaches into an unloaded chunk.
            if (index < 0 || SunV2Geometry.portAt(SunV2Geometry.x(index), SunV2Geometry.y(index),
                    SunV2Geometry.z(index)) != SunV2Geometry.Part.FUEL_PORT || !SunV2Geometry.isPort(index, side)
                    || !serverLevel.isLoaded(reactor.controller())) {
                return null;
            }
            return serverLevel.getBlockEntity(reactor.controller()) instanceof SunV2ControllerBlockEntity controller
                    ? controller.fuelStorage() : null;
        }, OukaBlocks.SUN_V2_FUEL_PORT);
    }
}
