package com.ralvivio.v1.common.item;

import java.util.ArrayList;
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

/**
 * An assembled Ouka block whose item carries its bill of materials in hover text.
 */
public final class AssembledBlockItem extends BlockItem {

    private final List<Component> hints;

    /**
     * @param parts one count line per named ingredient, as
     *              {@code (translationKey, amount)} pairs — the key resolves through the
     *              client's own language, the amount renders raw
     */
    public AssembledBlockItem(Block block, Item.Properties properties, Object... parts) {
        super(block, properties);
        List<Component> lines = new ArrayList<>();
        lines.add(MaterialItem.assembled(1));
        // Parts are read pairwise; an odd trailing element has no amount and is ignored. The key
        // must be a String or the cast throws.
        for (int i = 0; i + 1 < parts.length; i += 2) {
            lines.add(Component.translatable("ouka.material.hint.part",
                    Component.translatable((String) parts[i]), parts[i + 1]));
        }
        // Built once at construction and shared by every stack of this item; an immutable copy
        // keeps the tooltip from changing later.
        hints = List.copyOf(lines);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        for (Component hint : hints) {
            // The stored component is copied before styling, so the shared hint in the list is
            // never modified.
            lines.accept(hint.copy().withStyle(ChatFormatting.GRAY));
        }
    }
}
