/*
 * Places the grinder block, and its tooltip adds four hint lines after the default ones: what the
 * field takes, what it spares, what it collects, and its power need.
 */
package com.ralvivio.v1.industry.grinder;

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
 * The item's tooltip carries four hint lines: what the field takes, what it
 * spares, what it collects, and its power need.
 */
public class KineticStasisGrinderItem extends BlockItem {

    /**
     * Shared constants; each tooltip call copies one before styling it, so the constants
     * themselves stay unstyled.
     */
    public static final Component HINT_FIELD = Component.translatable("ouka.kinetic_stasis_grinder.hint.field");
    public static final Component HINT_SPARED = Component.translatable("ouka.kinetic_stasis_grinder.hint.spared");
    public static final Component HINT_VACUUM = Component.translatable("ouka.kinetic_stasis_grinder.hint.vacuum");
    public static final Component HINT_POWER = Component.translatable("ouka.kinetic_stasis_grinder.hint.power");

    public KineticStasisGrinderItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag type) {
        super.appendHoverText(stack, context, display, lines, type);
        lines.accept(HINT_FIELD.copy().withStyle(ChatFormatting.GRAY));
        lines.accept(HINT_SPARED.copy().withStyle(ChatFormatting.GRAY));
        // The vacuum hint is shown in gold, and the other three in gray.
        lines.accept(HINT_VACUUM.copy().withStyle(ChatFormatting.GOLD));
        lines.accept(HINT_POWER.copy().withStyle(ChatFormatting.GRAY));
    }
}
