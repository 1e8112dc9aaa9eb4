/**
 * Stand-in for Fabric's use-item callback (not the real class): asked when a player uses an item; the first
 * listener answering other than PASS decides.
 */
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Fabric's use-item callback (not the real class): asked when a player uses an item; the first
 * listener answering other than PASS decides.
 */
@FunctionalInterface
public interface UseItemCallback {
    /** The event. */
    Event<UseItemCallback> EVENT = EventFactory.createArrayBacked(UseItemCallback.class,
            listeners -> (player, level, hand) -> {
                for (UseItemCallback l : listeners) {
                    InteractionResult result = l.interact(player, level, hand);
                    if (result != InteractionResult.PASS) {
                        return result;
                    }
                }
                return InteractionResult.PASS;
            });

    InteractionResult interact(Player player, Level level, InteractionHand hand);
}
