/**
 * Stand-in for Fabric's use-block callback (not the real class): asked when a player uses a block; the first
 * listener answering other than PASS decides.
 */
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Stand-in for Fabric's use-block callback (not the real class): asked when a player uses a block; the first
 * listener answering other than PASS decides.
 */
@FunctionalInterface
public interface UseBlockCallback {
    /** The event. */
    Event<UseBlockCallback> EVENT = EventFactory.createArrayBacked(UseBlockCallback.class,
            listeners -> (player, level, hand, hit) -> {
                for (UseBlockCallback l : listeners) {
                    InteractionResult result = l.interact(player, level, hand, hit);
                    if (result != InteractionResult.PASS) {
                        return result;
                    }
                }
                return InteractionResult.PASS;
            });

    InteractionResult interact(Player player, Level level, InteractionHand hand, BlockHitResult hitResult);
}
