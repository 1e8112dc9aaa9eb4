/*
 * Places the miner block and adds gray hint lines to its hover tooltip. The lines appear after the
 * vanilla text: first the assembly components given to the constructor, in their given order, then
 * the three fixed hints for placement, tool and power. The hints are shared constants, so each one
 * is copied before it is styled.
 */
package com.ralvivio.v1.industry.phaseminer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

public class PhaseResonanceMinerItem extends BlockItem {
    public static final Component HINT_PLACE = Component.translatable("ouka.phase_resonance_miner.hint.place");
    public static final Component HINT_TOOL = Component.translatable("ouka.phase_resonance_miner.hint.tool");
    public static final Component HINT_POWER = Component.translatable("ouka.phase_resonance_miner.hint.power");

    private final List<Component> assembly;

    public PhaseResonanceMinerItem(final Block block, final Item.Properties properties, final Component... assembly) {
        super(block, properties);
        // List.of keeps an unmodifiable copy of the varargs array, so later writes to that array
        // do not show up in the tooltip; it throws on a null element.
        this.assembly = List.of(assembly);
    }

    @Override
    public void appendHoverText(
            final ItemStack stack,
            final Item.TooltipContext context,
            final TooltipDisplay display,
            final Consumer<Component> lines,
            final TooltipFlag flag) {
        // Vanilla lines come first, so every hint below is appended after them.
        super.appendHoverText(stack, context, display, lines, flag);
        for (final Component hint : this.assembly) {
            // withStyle changes the component it is called on, so styling the shared hint directly
            // would turn it gray everywhere it is used; the copy keeps the original untouched.
            lines.accept(hint.copy().withStyle(ChatFormatting.GRAY));
        }
        Component[] manual = {HINT_PLACE, HINT_TOOL, HINT_POWER};
        for (final Component hint : manual) {
            lines.accept(hint.copy().withStyle(ChatFormatting.GRAY));
        }
    }
}
