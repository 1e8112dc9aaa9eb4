/*
 * Builds the socket item's tooltip from the BATTERY_SOCKET component the stack carries, falling
 * back to the empty component. A header line gives the cell count, a stored-energy line follows
 * only when cells are present, and two fixed hint lines close the tooltip.
 */
package com.ralvivio.v1.industry.socket;

import com.ralvivio.v1.common.component.BatterySocketComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.smes.SmesTier;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** The socket's item; its tooltip shows the cells and energy it carries. */
public class BatterySocketItem extends BlockItem {
    public BatterySocketItem(BatterySocketBlock block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        BatterySocketComponent carried = stack.getOrDefault(
                OukaDataComponents.BATTERY_SOCKET, BatterySocketComponent.EMPTY);
        // The count is capped at MAX_BATTERIES, so a component holding more than fits still reads
        // 200 of 200.
        int count = Math.min(carried.count(), SocketBank.MAX_BATTERIES);
        long capacity = carried.capacity();
        tooltip.accept(Component.translatable("ouka.socket.tooltip.contents", count, SocketBank.MAX_BATTERIES)
                .withStyle(ChatFormatting.AQUA));
        // With no cells the capacity is zero, so the stored line would carry nothing useful and is
        // left out.
        if (count > 0) {
            // Stored is clamped to capacity before the ratio is taken, so the figure cannot pass
            // full; dividing permille by 10 gives a whole percent, so 555 shows as 55.
            tooltip.accept(Component.translatable("ouka.socket.tooltip.stored",
                    EnergyFormat.joules(carried.stored()), EnergyFormat.joules(capacity),
                    SmesTier.permille(Math.min(carried.stored(), capacity), capacity) / 10).withStyle(ChatFormatting.AQUA));
        }
        tooltip.accept(Component.translatable("ouka.socket.tooltip.how").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("ouka.socket.tooltip.light").withStyle(ChatFormatting.DARK_GRAY));
    }
}
