package com.ralvivio.v1.industry.machine;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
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
 * The item of a multi-part machine: it places the whole machine or nothing at all, and tells the
 * player why when it cannot. Its hint lines show gray in the hover text.
 */
public class PartMachineItem extends BlockItem {
    private final List<Component> hints;

    public PartMachineItem(PartMachineBlock block, Item.Properties properties, Component... hints) {
        super(block, properties);
        this.hints = List.of(hints);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        for (Component hint : hints) {
            lines.accept(hint.copy().withStyle(ChatFormatting.GRAY));
        }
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
