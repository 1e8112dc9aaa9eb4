package com.ralvivio.v1.industry.synthesizer;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;

/**
 * Registers the synthesizer's transfer ports: the output bus as item storage and the fluid
 * tank as fluid storage, both exposed on every side of the block.
 */
public final class SynthesizerPorts {

    private SynthesizerPorts() {
    }

    public static void init() {
        // The side argument is ignored, so every face exposes the same port.
        ItemStorage.SIDED.registerForBlockEntity((synthesizer, side) -> synthesizer.outputPort(),
                OukaBlockEntities.COBBLESTONE_SYNTHESIZER);
        FluidStorage.SIDED.registerForBlockEntity((synthesizer, side) -> synthesizer.fluidPort(),
                OukaBlockEntities.COBBLESTONE_SYNTHESIZER);
    }
}
