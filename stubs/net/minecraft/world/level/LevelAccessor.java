/** Stand-in for Minecraft's LevelAccessor (not the real class): read and write access to a level. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import org.jspecify.annotations.Nullable;

/**
 * Changes blocks, schedules ticks, plays effects.
 */
public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    boolean removeBlock(BlockPos pos, boolean movedByPiston);

    boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft);

    default boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, 512);
    }

    default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    RandomSource getRandom();

    @Nullable MinecraftServer getServer();

    long getGameTime();

    void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch);

    default void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }

    void levelEvent(@Nullable Entity except, int type, BlockPos pos, int data);

    /** Game events reach vibration listeners in the game; the stand-in has none, so nothing hears them. */
    default void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, BlockPos pos) {
        gameEvent(event, pos, GameEvent.Context.of(entity));
    }

    default void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
    }

    /**
     * Empty here, so no neighbour is told of the change; the game's level passes the update on to
     * the neighbouring blocks.
     */
    default void blockUpdated(BlockPos pos, net.minecraft.world.level.block.Block block) {
    }

    default boolean mayInteract(Player player, BlockPos pos) {
        // Always true here; the game's server level refuses positions under spawn protection or
        // outside the world border.
        return true;
    }
}
