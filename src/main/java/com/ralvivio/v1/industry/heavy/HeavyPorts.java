package com.ralvivio.v1.industry.heavy;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Registers the item and water storage lookups for the heavy machines. A block
 * whose own entity isn't the machine forwards to the loaded base's ports.
 * Blocks with no water to move register no water lookup at all.
 */
public final class HeavyPorts {

    private HeavyPorts() { }

    public static void init() {
        // Menu and recipe registries are initialized here so they exist before any port lookup or
        // screen opens.
        HeavyRecipes.init();
        HeavyMenus.init();

        List<Block> processorBlocks = new ArrayList<>();
        List<Block> waterBlocks = new ArrayList<>();
        // Scans the block registry, so blocks must already be registered before this runs.
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!(block instanceof HeavyMachineBlock heavy)) continue;
            ProcessSpec spec = heavy.spec();
            if (spec.isProcessor()) processorBlocks.add(block);
            // Either form of water use qualifies a block, unlike the menu, which checks per-cycle
            // water only.
            if (spec.waterPerTick() > 0L || spec.waterPerCycle() > 0L) {
                waterBlocks.add(block);
            }
        }
        // Register only when there are blocks to register for.
        if (!processorBlocks.isEmpty()) {
            ItemStorage.SIDED.registerForBlocks(
                    (level, pos, state, entity, direction) -> {
                        BlockEntity base = entity instanceof HeavyProcessorBlockEntity
                                ? entity
                                : loadedBase(level, pos, state);
                        return base instanceof HeavyProcessorBlockEntity processor ? processor.port() : null;
                    },
                    processorBlocks.toArray(new Block[0])
            );
        }
        if (!waterBlocks.isEmpty()) {
            FluidStorage.SIDED.registerForBlocks(
                    (level, pos, state, entity, direction) -> {
                        // Providers are checked before processors, so a provider base always
                        // exposes its own water port.
                        BlockEntity base = entity instanceof HeavyProviderBlockEntity
                                || entity instanceof HeavyProcessorBlockEntity
                                ? entity
                                : loadedBase(level, pos, state);
                        if (base instanceof HeavyProviderBlockEntity provider) return provider.waterPort();
                        return base instanceof HeavyProcessorBlockEntity processor ? processor.waterPort() : null;
                    },
                    waterBlocks.toArray(new Block[0])
            );
        }
    }

    /** The loaded base for a forwarder state, or null while unloaded — never
     * force a chunk load from an access query. */
    private static @Nullable BlockEntity loadedBase(Level level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof HeavyMachineBlock machine)) return null;
        // The base is found from the block state, with no block entity needed at this position.
        BlockPos base = machine.basePos(pos, state);
        // Unloaded bases yield null, so an access query never forces a chunk load.
        return level.isLoaded(base) ? level.getBlockEntity(base) : null;
    }
}
