/*
 * Places the statue through PartMachineItem and appends the hint lines passed at construction to
 * the base tooltip, each recoloured gray.
 */
package com.ralvivio.v1.sovereign.statue;

import com.ralvivio.v1.industry.machine.PartMachineBlock;
import com.ralvivio.v1.industry.machine.PartMachineItem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * The {@link PartMachineItem} for the statue, adding its hint lines to the tooltip in gray.
 */
public class WroughtIronStatueItem extends PartMachineItem {
    /**
     * A hint for callers to pass to the constructor; this class never adds it on its own.
     */
    public static final Component USE =
            Component.translatable("ouka.statue.hint.use");

    private final List<Component> hints;

    public WroughtIronStatueItem(PartMachineBlock block, Item.Properties properties, Component... hints) {
        super(block, properties);
        // List.of keeps the argument order, which becomes the tooltip order, and makes the list
        // unmodifiable for callers of hints().
        this.hints = List.of(hints);
    }

    /** The hint lines shown in the tooltip. */
    public List<Component> hints() {
        return hints;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        for (Component hint : hints) {
            // Styling a copy leaves the shared constant unchanged for any other item that shows
            // it.
            lines.accept(hint.copy().withStyle(ChatFormatting.GRAY));
        }
    }
}
