package com.ralvivio.v1.sorcery.sight;

import com.ralvivio.v1.common.item.MaterialItem;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

/**
 * The spirit lens: held up (use held down) it opens the player's chosen sight ({@link Sights}); it stays
 * raised until the use is released. Its hint lines show in the tooltip.
 */
public class SightLensItem extends MaterialItem {
    /** An hour of ticks: the lens stays up until released. */
    public static final int USE_DURATION = 72000;

    public SightLensItem(Item.Properties properties, Component... hints) {
        super(properties, hints);
    }

    /** Whether the player is holding a spirit lens up right now. */
    public static boolean raisedBy(Player player) {
        // The item in use is checked, not the held one, so an idle lens in hand does not count.
        return player.isUsingItem() && player.getUseItem().getItem() instanceof SightLensItem;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Starts the hold on both sides. CONSUME keeps the hand from trying anything else.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // 72000 ticks is an hour at 20 ticks a second, so in practice the use ends only on
        // release.
        return USE_DURATION;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        // The spyglass pose and the raised-lens look.
        return ItemUseAnimation.SPYGLASS;
    }
}
