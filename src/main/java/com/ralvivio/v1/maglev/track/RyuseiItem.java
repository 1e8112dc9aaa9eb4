package com.ralvivio.v1.maglev.track;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * A Ryusei maglev item (the cars, and the base of the consist card and the survey transit): its hint
 * lines show in the tooltip, and using it where it does nothing tells the player what it is for
 * ({@link #misuse}). Cars and cards go into the dispatch console, which takes them itself.
 */
public class RyuseiItem extends Item {
    private final List<Component> hints;

    public RyuseiItem(Item.Properties properties, Component... hints) {
        super(properties);
        // List.of takes its own copy of the hints and throws on a null one, so the tooltip lines
        // are fixed at construction.
        this.hints = List.of(hints);
    }

    /** The overlay shown when the item is used on anything else; a car's by default. */
    protected Component misuse() {
        return RyuseiHints.MISUSE_CAR;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return misused(context.getPlayer());
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return misused(player);
    }

    /**
     * Both uses end here, so the item never does anything in the world.
     */
    private InteractionResult misused(Player player) {
        // Only the server-side player is sent the overlay, so the message shows once rather than
        // from both sides.
        if (player instanceof ServerPlayer server) {
            server.sendOverlayMessage(misuse());
        }
        // FAIL on both sides, so the use is refused everywhere.
        return InteractionResult.FAIL;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        // Vanilla lines first, then the hints in the order given.
        super.appendHoverText(stack, context, display, lines, flag);
        for (Component hint : hints) {
            // Copied before styling so the shared constants keep their own style.
            lines.accept(hint.copy().withStyle(ChatFormatting.GRAY));
        }
    }
}
