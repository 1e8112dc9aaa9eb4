package com.ralvivio.v1.industry.foundry;

import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;

/**
 * The block item. Placement fails when the block reports a problem with the footprint, and a
 * server player is told why on the overlay.
 */
public class FoundryItem extends BlockItem {

  public FoundryItem(FoundryBlock block, Item.Properties properties) {
    super(block, properties);
  }

  @Override
  public InteractionResult place(BlockPlaceContext context) {
    // The facing is worked out the same way the block will use it, so the footprint checked here
    // matches the one placed.
    Direction facing = FoundryBlock.facingFor(context);
    Optional<Component> reason = ((FoundryBlock) getBlock())
        .placementProblem(context, context.getClickedPos(), facing);
    // Failing here stops the item from being used and the block from being set; only server
    // players get the message, since the check also runs on the client.
    if (reason.isPresent()) {
      if (context.getPlayer() instanceof ServerPlayer player) {
        player.sendOverlayMessage(reason.get());
      }
      return InteractionResult.FAIL;
    }
    return super.place(context);
  }
}
