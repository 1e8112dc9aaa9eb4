package com.ralvivio.v1.industry.crusher;

import com.ralvivio.v1.common.registry.OukaBlocks;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Exposes the crusher's item ports to the transfer API; any part of the machine resolves to the
 *  base block entity's ports. */
public final class CrusherPorts {

  private CrusherPorts() {}

  public static void init() {
    // Registered only for the HYDRAULIC_CRUSHER block. Parts without a block entity look up the
    // base position instead.
    ItemStorage.SIDED.registerForBlocks((level, pos, state, blockEntity, context) -> {
      BlockEntity base = blockEntity instanceof HydraulicCrusherBlockEntity
              ? blockEntity
              : level.getBlockEntity(HydraulicCrusherBlock.basePos(pos, state));
      // Returns null, meaning no storage, when the base is missing or is another block entity, for
      // example while the multiblock is partly broken.
      return base instanceof HydraulicCrusherBlockEntity crusher ? crusher.ports() : null;
    }, OukaBlocks.HYDRAULIC_CRUSHER);
  }
}
