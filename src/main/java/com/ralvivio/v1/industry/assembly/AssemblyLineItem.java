/*
 * Places a whole assembly line from one item and names the selected product or recipe in its
 * tooltip. Placement first asks the block's placementProblem about the full footprint at the
 * clicked position and the player's horizontal facing. Only when no problem is found does normal
 * block-item placement run, after which the block's own placement fills in the other cells.
 */
package com.ralvivio.v1.industry.assembly;

import com.ralvivio.v1.common.component.AssemblySelectionComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;

/**
 * The item that places a whole assembly line. Placement is refused, with the reason
 * shown to the player, when the footprint has no room; the tooltip names the selected
 * product or recipe.
 */
public class AssemblyLineItem extends BlockItem {
    public AssemblyLineItem(AssemblyLineBlock block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection();
        // Uses the same facing and clicked position as the block's getStateForPlacement, so this
        // check and the real placement judge the same footprint.
        Optional<Component> problem = ((AssemblyLineBlock) getBlock())
                .placementProblem(context, context.getClickedPos(), facing);
        if (problem.isPresent()) {
            // Only the server player receives the reason; on the client the placement simply fails
            // without a message.
            if (context.getPlayer() instanceof ServerPlayer player) {
                player.sendOverlayMessage(problem.get());
            }
            return InteractionResult.FAIL;
        }
        return super.place(context);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> append, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, append, flag);
        AssemblySelectionComponent pick = stack.get(OukaDataComponents.ASSEMBLY_SELECTION);
        if (pick != null) {
            // A blank product falls back to showing the raw recipe text instead of an item name.
            Component card = pick.product().isBlank()
                    ? Component.literal(pick.recipe())
                    : pick.product().toStack().getHoverName();
            append.accept(Component.translatable("ouka.assembly.tooltip.selected", card));
        }
    }
}
