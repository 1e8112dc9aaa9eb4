/** Stand-in for Fabric's block break events (not the real class): asked before, and told after, a player breaks. */
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Fabric's block break events (not the real class): asked before, and told after, a player breaks. */
public final class PlayerBlockBreakEvents {
    /** Asked before a break; any listener returning false cancels it. */
    public static final Event<Before> BEFORE = EventFactory.createArrayBacked(Before.class,
            listeners -> (level, player, pos, state, blockEntity) -> {
                for (Before l : listeners) {
                    if (!l.beforeBlockBreak(level, player, pos, state, blockEntity)) {
                        return false;
                    }
                }
                return true;
            });

    /** Told after a block was broken. */
    public static final Event<After> AFTER = EventFactory.createArrayBacked(After.class,
            listeners -> (level, player, pos, state, blockEntity) -> {
                for (After l : listeners) {
                    l.afterBlockBreak(level, player, pos, state, blockEntity);
                }
            });

    /** Told when a break was cancelled by {@link #BEFORE}. */
    public static final Event<Canceled> CANCELED = EventFactory.createArrayBacked(Canceled.class,
            listeners -> (level, player, pos, state, blockEntity) -> {
                for (Canceled l : listeners) {
                    l.onBlockBreakCanceled(level, player, pos, state, blockEntity);
                }
            });

    private PlayerBlockBreakEvents() {
    }

    /** Listener for {@link #BEFORE}. */
    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }

    /** Listener for {@link #AFTER}. */
    @FunctionalInterface
    public interface After {
        void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }

    /** Listener for {@link #CANCELED}. */
    @FunctionalInterface
    public interface Canceled {
        void onBlockBreakCanceled(Level level, Player player, BlockPos pos, BlockState state,
                BlockEntity blockEntity);
    }
}
