package com.ralvivio.v1.washitsu.placement;

import com.ralvivio.v1.washitsu.WashitsuBlockItem;

import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;

/**
 * The item for a {@link FurnitureCellsBlock}. Before placing it measures the whole layout; a refusal
 * shows its reason to the player and fails, otherwise placement proceeds as usual.
 */
public class FurnitureCellsItem extends WashitsuBlockItem {
    public FurnitureCellsItem(FurnitureCellsBlock block, Item.Properties properties, Component... hints) {
        super(block, properties, hints);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // The cast holds because the constructor only accepts a FurnitureCellsBlock.
        FurnitureCellsBlock block = (FurnitureCellsBlock) getBlock();
        Direction facing = block.facingFor(context);
        Optional<Component> problem = block.placementProblem(context, context.getClickedPos(), facing);
        if (problem.isPresent()) {
            // The message is sent only from the server side; the client also runs this check and
            // fails silently.
            if (context.getPlayer() instanceof ServerPlayer player) {
                player.sendOverlayMessage(problem.get());
            }
            // Returning FAIL here keeps the item in hand and places no cell at all.
            return InteractionResult.FAIL;
        }
        return super.place(context);
    }
}
