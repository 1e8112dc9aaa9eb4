package com.ralvivio.v1.industry.machine;

import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;

/**
 * The item of a multi-part machine: it places the whole machine or nothing at all, and tells the
 * player why when it cannot.
 */
public class PartMachineItem extends BlockItem {
    public PartMachineItem(PartMachineBlock block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        Direction facing = PartMachineBlock.facingFor(context);
        // This is checked before super.place(). A refusal sends the message and places nothing,
        // rather than relying only on getStateForPlacement returning null.
        Optional<Component> problem = ((PartMachineBlock) getBlock()).placementProblem(context, context.getClickedPos(), facing);
        if (problem.isPresent()) {
            // The reason is shown as an overlay message.
            if (context.getPlayer() instanceof ServerPlayer player) {
                player.sendOverlayMessage(problem.get());
            }
            return InteractionResult.FAIL;
        }
        return super.place(context);
    }
}
