/*
 * Places the sigil mark block only for a player whose rite tier reaches TIER_TO_DRAW and who is
 * still under the ward cap, returning FAIL before super.place runs when either check refuses. It
 * also shows the extra hint lines given at construction in gray beneath the item's normal tooltip.
 */
package com.ralvivio.v1.sorcery.ward;

import com.ralvivio.v1.sorcery.vein.SorceryService;
import com.ralvivio.v1.sorcery.vein.SpiritVeinComponent;
import com.ralvivio.v1.sorcery.vein.SpiritVeins;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/**
 * Places a sigil mark, gated on the player's rite tier and ward cap.
 */
public class WardChalkItem extends BlockItem {

    /** The rite tier needed to draw a ward. */
    public static final int TIER_TO_DRAW = 2;

    private final List<Component> hints;

    public WardChalkItem(Block block, Properties properties, Component... hints) {
        super(block, properties);
        // List.of copies the hints into an unmodifiable list, and it throws here if any hint is
        // null.
        this.hints = List.of(hints);
    }

    public List<Component> hints() {
        return hints;
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        Player player = context.getPlayer();
        // With no player there is no tier or cap to check, so placement is refused.
        if (player == null) {
            return InteractionResult.FAIL;
        }

        // A player with no vein attachment is read as SpiritVeinComponent.CLOSED.
        int tier = player.getAttachedOrElse(SpiritVeins.VEIN, SpiritVeinComponent.CLOSED).riteTier();
        if (tier < TIER_TO_DRAW) {
            // Only the server side sends the tier message, and both sides return FAIL.
            if (player instanceof ServerPlayer server) {
                SorceryService.requireTier(server, TIER_TO_DRAW);
            }
            return InteractionResult.FAIL;
        }

        // Refuse before placing, so nothing is used up when the owner is already at the ward cap.
        if (player instanceof ServerPlayer server
                && !WardFields.underCap(server.level().getServer(), server.getUUID(), tier)) {
            // The message quotes the cap for this tier, so the player sees the limit they reached.
            server.sendOverlayMessage(Component.translatable("ouka.sorcery.ward.cap", WardFields.cap(tier)));
            return InteractionResult.FAIL;
        }

        return super.place(context);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        // Each hint is copied before it is styled, so the stored component keeps its own style.
        for (Component line : hints) {
            lines.accept(line.copy().withStyle(ChatFormatting.GRAY));
        }
    }
}
