package com.ralvivio.v1.industry.bioreactor;

import com.ralvivio.v1.common.registry.OukaBlocks;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The vat's item and fluid capabilities. Any block of the vat answers; lookups on a block other than
 * the base are forwarded to the base's block entity.
 */
public final class BioReactorPorts {
    private BioReactorPorts() {}

    public static void init() {
        ItemStorage.SIDED.registerForBlocks((level, pos, state, be, face) -> {
            // The lookup may arrive on any block of the vat; a non-base block has no vat entity of
            // its own, so the base position is read from the state.
            BlockEntity base = be instanceof BioReactorBlockEntity
                    ? be
                    : level.getBlockEntity(OukaBlocks.BIOREACTOR.basePos(pos, state));
            return base instanceof BioReactorBlockEntity vat ? vat.ports() : null;
        }, OukaBlocks.BIOREACTOR);
        FluidStorage.SIDED.registerForBlocks((level, pos, state, be, face) -> {
            // Unlike the item lookup, the base is only read when its chunk is loaded, so a fluid
            // query never loads a chunk.
            BlockEntity base = be instanceof BioReactorBlockEntity
                    ? be
                    : loadedBase(level, OukaBlocks.BIOREACTOR.basePos(pos, state));
            return base instanceof BioReactorBlockEntity vat ? vat.waterPort() : null;
        }, OukaBlocks.BIOREACTOR);
    }

    /** The base's block entity, asking only of loaded chunks. */
    private static @Nullable BlockEntity loadedBase(Level level, BlockPos base) {
        // Returns null for an unloaded base, which the caller turns into "no storage here".
        return level.isLoaded(base) ? level.getBlockEntity(base) : null;
    }
}
