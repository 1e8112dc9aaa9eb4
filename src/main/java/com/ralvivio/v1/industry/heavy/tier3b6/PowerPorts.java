/*
 * Exposes item storage for two multi-block machines through Fabric's sided ItemStorage lookup: the
 * sun core's fuel port and the molten salt exchanger's salt port. If the queried block entity is
 * not the machine itself, the lookup finds the base position through PowerMachineBlock.basePos and
 * uses the block entity there, so other blocks of the structure can reach the same port. If no
 * matching entity is found, the lookup returns null, meaning no storage.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.industry.heavy.power.PowerMachineBlock;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** 人工太阳对外暴露燃料端口；熔盐交换器对外暴露盐端口。 */
public final class PowerPorts {
    private PowerPorts() {
    }

    public static void init() {
        ItemStorage.SIDED.registerForBlocks((level, pos, state, entity, side) -> {
            // The entity may be null or belong to another part of the structure; only a sun core
            // entity is used directly.
            final BlockEntity base = entity instanceof ArtificialSunCoreBlockEntity ? entity : loadedBase(
                    level, OukaBlocks.ARTIFICIAL_SUN_CORE, pos, state);
            return base instanceof ArtificialSunCoreBlockEntity sun ? sun.fuelPort() : null;
        }, OukaBlocks.ARTIFICIAL_SUN_CORE);

        ItemStorage.SIDED.registerForBlocks((level, pos, state, entity, side) -> {
            final BlockEntity base = entity instanceof MoltenSaltExchangerBlockEntity ? entity : loadedBase(
                    level, OukaBlocks.MOLTEN_SALT_EXCHANGER, pos, state);
            return base instanceof MoltenSaltExchangerBlockEntity salt ? salt.saltPort() : null;
        }, OukaBlocks.MOLTEN_SALT_EXCHANGER);
    }

    /**
     * Base positions in unloaded chunks give null instead of a block entity being fetched there.
     */
    static @Nullable BlockEntity loadedBase(
            final Level level, final PowerMachineBlock block, final BlockPos pos, final BlockState state) {
        final BlockPos base = block.basePos(pos, state);
        return level.isLoaded(base) ? level.getBlockEntity(base) : null;
    }
}
