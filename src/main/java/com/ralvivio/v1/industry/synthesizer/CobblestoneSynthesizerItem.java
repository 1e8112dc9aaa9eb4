package com.ralvivio.v1.industry.synthesizer;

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
 * The synthesizer's item: its tooltip gives usage hints and, if the item carries tank contents
 * from a dismantled machine, how much lava and water it holds.
 */
public class CobblestoneSynthesizerItem extends BlockItem {

    public CobblestoneSynthesizerItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /** Usage hints shown on every stack. */
    public static final net.minecraft.network.chat.Component HINT_FLUIDS
            = Component.translatable("ouka.cobblestone_synthesizer.hint.fluids");
    public static final net.minecraft.network.chat.Component HINT_MODES
            = Component.translatable("ouka.cobblestone_synthesizer.hint.modes");
    public static final net.minecraft.network.chat.Component HINT_POWER
            = Component.translatable("ouka.cobblestone_synthesizer.hint.power");

    @Override
    public void appendHoverText(
            ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<net.minecraft.network.chat.Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        for (var hint : new net.minecraft.network.chat.Component[]{HINT_FLUIDS, HINT_MODES, HINT_POWER}) {
            lines.accept(hint.copy().withStyle(ChatFormatting.GRAY));
        }
        // Carried tank contents, in mB; absent unless the item came from a dismantled machine.
        long lava = stack.getOrDefault(OukaDataComponents.STORED_LAVA, 0L);
        long water = stack.getOrDefault(OukaDataComponents.STORED_WATER, 0L);
        // Shown when either tank holds anything at all; amounts under 81 droplets still show, as 0
        // mB.
        if (lava > 0L || water > 0L) {
            // Divides by 81, the droplets per millibucket, rounding down: 81,000 droplets shows as
            // 1000 mB.
            lines.accept(Component.translatable(
                    "ouka.cobblestone_synthesizer.tooltip.fluids", lava / 81L, water / 81L)
                    .withStyle(ChatFormatting.GOLD));
        }
    }
}
