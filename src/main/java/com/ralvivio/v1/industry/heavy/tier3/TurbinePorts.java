package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.industry.heavy.HeavyGeneratorBlockEntity;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Exposes the turbine generators' fuel port as a sided item storage on every
 * cell of the structure, proxying to the loaded base entity.
 */
public final class TurbinePorts {

    private TurbinePorts() {}

    /**
     * Call once during startup so both turbine blocks resolve their item storage through the
     * lookup below.
     */
    public static void init() {
        ItemStorage.SIDED.registerForBlocks(
                (level, pos, state, blockEntity, side) -> {
                    BlockEntity base;
                    // The base cell carries the generator entity itself, so no position lookup is
                    // needed.
                    if (blockEntity instanceof HeavyGeneratorBlockEntity) {
                        base = blockEntity;
                    } else {
                        // Other cells have no generator entity and must find their base; this may
                        // give null when the base chunk is not loaded.
                        base = loadedBase(level, pos, state);
                    }
                    // Null means no storage on this face, which also covers a missing base or a
                    // base with an unexpected entity type.
                    return base instanceof HeavyGeneratorBlockEntity g
                            ? g.fuelPort()
                            : null;
                },
                OukaBlocks.GAS_TURBINE_GENERATOR,
                OukaBlocks.COMBINED_CYCLE_TURBINE);
    }

    /** The base entity of a part's structure if its chunk is loaded, or null. */
    private static @Nullable BlockEntity loadedBase(Level level, BlockPos pos, BlockState state) {
        // A block that is not a multi-part machine has no base to resolve.
        if (state.getBlock() instanceof PartMachineBlock p) {
            BlockPos base = p.basePos(pos, state);
            // Checking isLoaded first means a storage query on a part never loads or creates the
            // base's chunk.
            return level.isLoaded(base)
                    ? level.getBlockEntity(base)
                    : null;
        }
        return null;
    }
}
