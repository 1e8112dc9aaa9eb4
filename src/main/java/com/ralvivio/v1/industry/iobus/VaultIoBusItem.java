/*
 * Places the bus block and tells a server-side player when placement failed for lack of a silo.
 * Its tooltip shows any settings the stack carries, followed by fixed usage hints. The settings
 * line appears only when the IO_BUS_CONFIG component is present, which the block entity writes
 * only for non-default settings.
 */
package com.ralvivio.v1.industry.iobus;

import com.ralvivio.v1.common.component.IoBusConfigComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/**
 * The bus as an item. Tooltips carry the when-to-use hints, and a carried bus shows the
 * settings it still holds.
 */
public class VaultIoBusItem extends BlockItem {
    public static final Component HINT_ATTACH =
            Component.translatable("ouka.vault_io_bus.hint.attach");
    public static final Component HINT_THROUGHPUT =
            Component.translatable("ouka.vault_io_bus.hint.throughput");
    public static final Component HINT_STOCK =
            Component.translatable("ouka.vault_io_bus.hint.stock");

    public VaultIoBusItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        InteractionResult result = super.place(context);
        // The message goes out only when placement failed, the placer is a server-side player, and
        // siloSide finds no silo for the context. Other failures stay silent.
        if (!result.consumesAction()
                && context.getPlayer() instanceof ServerPlayer player
                && VaultIoBusBlock.siloSide(context) == null) {
            // Placement failed with no silo in reach: tell the player why.
            player.sendOverlayMessage(
                    Component.translatable("ouka.vault_io_bus.place.no_silo"));
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        IoBusConfigComponent carried = stack.get(OukaDataComponents.IO_BUS_CONFIG);
        // Stacks without the component, such as a default bus, show no settings line.
        if (carried != null) {
            lines.accept(Component.translatable("ouka.vault_io_bus.tooltip.settings",
                    Component.translatable(carried.mode().key()), carried.entries().size())
                    .withStyle(ChatFormatting.AQUA));
        }
        // Copies are styled so the shared constants are not modified.
        lines.accept(HINT_ATTACH.copy().withStyle(ChatFormatting.GRAY));
        lines.accept(HINT_THROUGHPUT.copy().withStyle(ChatFormatting.GRAY));
        lines.accept(HINT_STOCK.copy().withStyle(ChatFormatting.GRAY));
    }
}
