package com.ralvivio.v1.industry.assembly;

import com.ralvivio.v1.common.registry.OukaBlocks;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Item transfer registration for the assembly line: every block of the line exposes the base's ports.
 */
public final class AssemblyPorts {
    private AssemblyPorts() {
    }

    public static void init() {
        // A block other than the base resolves to the base's block entity.
        ItemStorage.SIDED.registerForBlocks(
                (level, pos, state, be, dir) -> {
                    // The provider is registered for ASSEMBLY_LINE blocks; a block that isn't the
                    // base finds the base from its own position and state.
                    BlockEntity base = be instanceof AssemblyLineBlockEntity
                            ? be
                            : level.getBlockEntity(AssemblyLineBlock.basePos(pos, state));
                    // Returns null when the base is missing or not a line, so that block exposes
                    // no storage.
                    return base instanceof AssemblyLineBlockEntity line ? line.ports() : null;
                },
                OukaBlocks.ASSEMBLY_LINE
        );
    }
}
