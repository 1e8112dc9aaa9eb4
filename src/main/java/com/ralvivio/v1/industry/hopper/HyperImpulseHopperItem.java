package com.ralvivio.v1.industry.hopper;

import com.ralvivio.v1.common.component.HopperFilterComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * A {@link HopperTier tiered} hopper item.
 *
 * <p>The tooltip lists the number of filter entries the item carries, then the speed hint: the
 * plain speed line for {@link HopperTier#BASE}, and the rate as a number for every other tier,
 * followed by the usage and filter hints.
 */
public class HyperImpulseHopperItem extends BlockItem {

    /** The speed hint shown for the BASE grade. */
    public static final Component HINT_SPEED =
            Component.translatable("ouka.hyper_impulse_hopper.hint.speed");

    /** The key of the rate hint shown for every other grade. */
    public static final String HINT_RATE = "ouka.hyper_impulse_hopper.hint.rate";

    /** How to use the hopper. */
    public static final Component HINT_USE =
            Component.translatable("ouka.hyper_impulse_hopper.hint.use");

    /** How the filter works. */
    public static final Component HINT_FILTER =
            Component.translatable("ouka.hyper_impulse_hopper.hint.filter");

    private final HopperTier tier;

    public HyperImpulseHopperItem(HopperTier tier, Block block, Item.Properties properties) {
        super(block, properties);
        this.tier = tier;
    }

    /** The grade behind this item. */
    public HopperTier tier() {
        return tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag tooltipFlag) {
        // Vanilla's own lines first.
        super.appendHoverText(stack, context, display, lines, tooltipFlag);

        HopperFilterComponent filter = stack.get(OukaDataComponents.HOPPER_FILTER);
        // A missing or empty filter adds no line.
        if (filter != null && !filter.isEmpty()) {
            lines.accept(Component.translatable(
                            "ouka.hyper_impulse_hopper.tooltip.filter", filter.entries().size())
                    .withStyle(ChatFormatting.AQUA));
        }
        // BASE shows its fixed speed line; the others pass the rate as the argument of the rate
        // key.
        Component speed = tier.isBase()
                ? HINT_SPEED
                : Component.translatable(HINT_RATE, tier.rate());
        for (Component style : new Component[] { speed, HINT_USE, HINT_FILTER }) {
            // Copied before styling, so the shared static components are never changed.
            lines.accept(style.copy().withStyle(ChatFormatting.GRAY));
        }
    }
}
