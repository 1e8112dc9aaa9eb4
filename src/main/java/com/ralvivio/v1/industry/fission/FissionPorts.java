/*
 * Registers Fabric item and fluid lookups on the fission core block, so that automation touching
 * any part of the multi-block reaches the base block entity. Items go to its insert-only fuel port
 * and fluids to its water intake. Each lookup uses the queried block entity directly when it is
 * already the core; otherwise it asks the block for the base position. The side is never read.
 */
package com.ralvivio.v1.industry.fission;

import com.ralvivio.v1.common.registry.OukaBlocks;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Sided automation for {@link FissionCoreBlockEntity}. Every part of the
 * multi-block resolves to the base block entity; the face is not inspected.
 */
public final class FissionPorts {

  private FissionPorts() {
  }

  public static void init() {
    ItemStorage.SIDED.registerForBlocks(
        (level, pos, state, blockEntity, side) -> {
          BlockEntity base = blockEntity instanceof FissionCoreBlockEntity ? blockEntity
              : level.getBlockEntity(OukaBlocks.FISSION_CORE.basePos(pos, state));
          // A missing or foreign block entity at the base yields null, so the lookup offers no
          // storage.
          return base instanceof FissionCoreBlockEntity core ? core.fuelPort() : null;
        }, OukaBlocks.FISSION_CORE);

    FluidStorage.SIDED.registerForBlocks(
        (level, pos, state, blockEntity, side) -> {
          // Unlike the item lookup, the base block entity is read only when its position is
          // loaded.
          BlockEntity base = blockEntity instanceof FissionCoreBlockEntity ? blockEntity
              : loadedBase(level, OukaBlocks.FISSION_CORE.basePos(pos, state));
          return base instanceof FissionCoreBlockEntity core ? core.waterPort() : null;
        }, OukaBlocks.FISSION_CORE);
  }

  @Nullable
  private static BlockEntity loadedBase(Level level, BlockPos base) {
    return level.isLoaded(base) ? level.getBlockEntity(base) : null;
  }
}
