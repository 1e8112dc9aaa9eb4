/*
 * Builds the item form of a SMES cell, whose tier comes from the block it places. The tooltip
 * reads the carried energy from the stack's energy component and formats it with the tier's
 * capacity, a whole-number percentage and the charge rate.
 */
package com.ralvivio.v1.industry.smes;

import com.ralvivio.v1.common.component.MachineEnergyComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.industry.energy.EnergyFormat;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Item form of a SMES cell. The tooltip shows the carried energy, the tier's capacity and its
 * charge rate.
 */
public class SmesBatteryItem extends BlockItem {

    public SmesBatteryItem(SmesBatteryBlock block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * The constructor only accepts a SmesBatteryBlock, so this cast holds.
     */
    public SmesTier tier() {
        return ((SmesBatteryBlock) this.getBlock()).tier();
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> consumer,
            TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, display, consumer, tooltipFlag);

        SmesTier tier = this.tier();
        long capacity = tier.capacity();
        // A stack without the component reads as empty; the block entity writes the component only
        // when stored energy is positive.
        long stored = stack.getOrDefault(OukaDataComponents.MACHINE_ENERGY, MachineEnergyComponent.EMPTY).stored();
        // Both steps round down: STANDARD holding 399,000,000 J gives permille 997, so 99 percent.
        int percent = SmesTier.permille(stored, capacity) / 10;

        consumer.accept(Component.translatable(
                "ouka.smes.tooltip.stored",
                EnergyFormat.joules(stored),
                EnergyFormat.joules(capacity),
                percent).withStyle(ChatFormatting.AQUA));
        // Only the charge rate is shown, so ULTRAFAST's fourfold discharge rate does not appear
        // here.
        consumer.accept(Component.translatable(
                "ouka.smes.tooltip.rate",
                EnergyFormat.watts(tier.chargeRate())).withStyle(ChatFormatting.GRAY));
        consumer.accept(Component.translatable("ouka.smes.tooltip.pylon").withStyle(ChatFormatting.DARK_GRAY));
    }
}
