/*
 * Places the controller block and builds its tooltip: stored totals when the stack carries a vault
 * storage component, otherwise an empty-state line, then the frame's part counts and one line per
 * layout key.
 */
package com.ralvivio.v1.industry.vault;

import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.component.VaultStorageComponent;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * The Dimensional Vault's controller. Besides placing the block it carries the build instructions on
 * its tooltip and, once it holds a vault, the stored totals as a data component.
 */
public class VaultControllerItem extends BlockItem {

    /** Breakdown shown on the tooltip. */
    public static final int CASINGS = 88;
    /**
     * Together with CASINGS and PORTS, passed to the build tooltip line as its three arguments.
     */
    public static final int GLASS = 36;
    public static final int PORTS = 5;

    public VaultControllerItem(VaultControllerBlock block, Properties props) {
        super(block, props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);

        // A stack without the component falls back to EMPTY, which takes the empty-state branch
        // below.
        var storage = stack.getOrDefault(OukaDataComponents.VAULT_STORAGE, VaultStorageComponent.EMPTY);
        if (storage.hasStorage()) {
            // Locale.ROOT grouping gives the same output in every client language, for example
            // 1234567 becomes "1,234,567"; the second figure is Integer.MAX_VALUE's value.
            lines.accept(Component.translatable("ouka.vault.tooltip.stored",
                    String.format(Locale.ROOT, "%,d", storage.totalItems()),
                    String.format(Locale.ROOT, "%,d", 2147483647L),
                    storage.kinds()).withStyle(ChatFormatting.AQUA));
        } else {
            lines.accept(Component.translatable("ouka.vault.tooltip.empty").withStyle(ChatFormatting.GRAY));
        }

        lines.accept(Component.translatable("ouka.vault.tooltip.build", CASINGS, GLASS, PORTS)
                .withStyle(ChatFormatting.DARK_GRAY));
        // Layout lines are added in array order after the build line, so reordering LAYOUT
        // reorders the tooltip.
        for (String key : LAYOUT) {
            lines.accept(Component.translatable(key).withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Package-visible translation keys, each shown as one dark-gray tooltip line.
     */
    static final String[] LAYOUT = {
            "ouka.vault.tooltip.layout.air",
            "ouka.vault.tooltip.layout.port",
            "ouka.vault.tooltip.layout.glass",
            "ouka.vault.tooltip.layout.controller",
    };
}
