package com.ralvivio.v1.maglev.car;

import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.maglev.track.RyuseiHints;
import com.ralvivio.v1.maglev.track.RyuseiItem;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * The consist card item: carries a car count and kind selector and shows them in its tooltip.
 */
public class ConsistCardItem extends RyuseiItem {

    /** The four kinds by their index — the selector's own encoding (see {@link ConsistCard}). */
    private static final Component[] KIND_NAMES = {
            Component.translatable("ouka.ryusei.kind.head"),
            Component.translatable("ouka.ryusei.kind.passenger"),
            Component.translatable("ouka.ryusei.kind.observation"),
            Component.translatable("ouka.ryusei.kind.power"),
    };

    public ConsistCardItem(Properties properties, Component... hints) {
        super(properties, hints);
    }

    /** The hint shown when the card is misused. */
    @Override
    protected Component misuse() {
        return RyuseiHints.MISUSE_CARD;
    }

    /** A card stack with the given composition on it. */
    public static ItemStack of(Item item, int cars, int kinds) {
        ItemStack stack = new ItemStack(item);
        stack.set(OukaDataComponents.RYUSEI_CONSIST, new ConsistCard(cars, kinds));
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        ConsistCard card = stack.get(OukaDataComponents.RYUSEI_CONSIST);
        // A stack without the component shows only the base hints.
        if (card == null) return;
        MutableComponent kinds = Component.literal("");
        // cars is already clamped to the range 2 to 16 by the record, so the loop always lists
        // between 2 and 16 names.
        for (int i = 0; i < card.cars(); i++) {
            if (i > 0) kinds.append(" · ");
            // The ordinal indexes KIND_NAMES, so this array must stay in the same order as CarKind
            // and have exactly four entries.
            kinds.append(KIND_NAMES[card.kind(i).ordinal()]);
        }
        lines.accept(Component.translatable("ouka.ryusei.card.cars", card.cars(), kinds)
                .withStyle(ChatFormatting.GRAY));
    }
}
