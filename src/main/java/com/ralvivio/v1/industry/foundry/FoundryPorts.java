package com.ralvivio.v1.industry.foundry;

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
 * Exposes the controller's {@linkplain FoundryBlockEntity#ports item ports} on every cell of the
 * foundry, looking up the controller from whichever cell is asked.
 */
public final class FoundryPorts {

  private FoundryPorts() {}

  public static void init() {
    ItemStorage.SIDED.registerForBlocks(
        (level, pos, state, blockEntity, side) -> {
          // A cell other than the controller finds it through the position stored in its own
          // state; a cell whose controller is gone gets null, so no storage is offered.
          BlockEntity base = blockEntity instanceof FoundryBlockEntity
              ? blockEntity
              : level.getBlockEntity(FoundryBlock.basePos(pos, state));
          // Every cell and side hands out the same ports object.
          return base instanceof FoundryBlockEntity foundry ? foundry.ports() : null;
        },
        OukaBlocks.FOUNDRY);
  }
}
