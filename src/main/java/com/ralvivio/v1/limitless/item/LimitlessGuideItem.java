/*
 * Right-clicking this item runs the client hook that opens the guide screen; both the client and
 * the server calls report SUCCESS.
 */
package com.ralvivio.v1.limitless.item;

import com.ralvivio.v1.limitless.LimitlessClientHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** The Limitless guide: right-clicked, it opens the guide screen on the client. */
public class LimitlessGuideItem extends Item {

    public LimitlessGuideItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The hook runs only on the client-side call; the server-side call returns SUCCESS without
        // opening anything.
        if (level.isClientSide()) {
            LimitlessClientHooks.openGuide.run();
        }
        return InteractionResult.SUCCESS;
    }
}
