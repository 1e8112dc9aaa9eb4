package com.ralvivio.v1.industry.desalinator;

import com.ralvivio.v1.common.registry.OukaBlocks;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The fluid ports the desalinator exposes to automation: on every part of the
 * machine, the base's tank — insert-disabled, extractable.
 */
public final class DesalinatorPorts {
  private DesalinatorPorts() {}

  public static void init() {
    FluidStorage.SIDED.registerForBlocks(
        (level, pos, state, blockEntity, side) -> {
          // Other parts of the multiblock resolve to the base, so every part exposes one tank.
          BlockEntity base =
              blockEntity instanceof DesalinatorBlockEntity
                  ? blockEntity
                  : level.getBlockEntity(OukaBlocks.DESALINATOR.basePos(pos, state));
          // Null when no desalinator base is at the resolved position, so that side has no
          // storage.
          return base instanceof DesalinatorBlockEntity desalinator ? desalinator.tank() : null;
        },
        OukaBlocks.DESALINATOR);
  }
}
