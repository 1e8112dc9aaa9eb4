/*
 * Adds the miner's own tooltip lines after the vanilla ones. When the stack carries a miner area
 * component, one aqua line gives its side twice, its depth and a shown or hidden preview label.
 * Three gray hint lines always follow.
 */
package com.ralvivio.v1.industry.miner;

import com.ralvivio.v1.common.component.MinerAreaComponent;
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
 * The Resonant Miner's item, with a tooltip showing any carried area and usage hints.
 */
public class ResonantMinerItem extends BlockItem {

    /**
     * These are shared constants reused on every tooltip call, so callers copy them before
     * styling.
     */
    public static final Component HINT_PLACE =
            Component.translatable("ouka.resonant_miner.hint.place");
    public static final Component HINT_TOOL =
            Component.translatable("ouka.resonant_miner.hint.tool");
    public static final Component HINT_POWER =
            Component.translatable("ouka.resonant_miner.hint.power");

    public ResonantMinerItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(
            ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag advanced) {
        // The vanilla block-item lines come first, so the lines added here always follow them.
        super.appendHoverText(stack, context, display, lines, advanced);
        // This is null when the stack carries no area component; the area line is then skipped and
        // only the hints appear.
        MinerAreaComponent area = stack.get(OukaDataComponents.MINER_AREA);
        if (area != null) {
            // The carried area: side, side and depth, and whether its preview is shown.
            lines.accept(Component.translatable(
                            "ouka.resonant_miner.tooltip.area",
                            area.side(), area.side(), area.depth(),
                            Component.translatable(area.preview()
                                    ? "ouka.resonant_miner.preview.shown"
                                    : "ouka.resonant_miner.preview.hidden")
                    )
                    .withStyle(ChatFormatting.AQUA));
        }
        for (Component hint : new Component[]{HINT_PLACE, HINT_TOOL, HINT_POWER}) {
            // copy() yields a new mutable component, so withStyle colours the copy and never
            // alters the shared constant.
            lines.accept(hint.copy().withStyle(ChatFormatting.GRAY));
        }
    }
}
