package com.ralvivio.v1.washitsu;

import com.ralvivio.v1.common.registry.OukaEffects;
import com.ralvivio.v1.washitsu.block.CheckeredTatamiBlock;
import com.ralvivio.v1.washitsu.block.TatamiBlock;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Standing in a tatami room grants stamina.
 *
 * <p>Every {@link #PERIOD} ticks each player standing in a room gets a fresh dose lasting {@link #DURATION} ticks,
 * which outlasts the period, so there is no gap while the player stays in the room.
 */
public final class TatamiAura {
    /** How often, in server ticks, players are checked. */
    public static final int PERIOD = 40;

    /** Longer than the period, so the dose overlaps the next and there is no gap inside the room. */
    public static final int DURATION = PERIOD * 2;

    private TatamiAura() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(TatamiAura::tick);
    }

    private static void tick(MinecraftServer server) {
        // Works only on every fortieth server tick; other ticks return at once.
        if (server.getTickCount() % PERIOD != 0) {
            return;
        }
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                apply(level, player);
            }
        }
    }

    public static boolean isTatami(BlockState state) {
        // Both plain and checkered mats count toward the same room.
        return state.getBlock() instanceof TatamiBlock || state.getBlock() instanceof CheckeredTatamiBlock;
    }

    /**
     * Grants the effect to one player if they are standing in a room; returns whether it was granted.
     */
    public static boolean apply(ServerLevel level, ServerPlayer player) {
        if (player.isSpectator() || player.isDeadOrDying()) {
            return false;
        }
        // The block just below the feet, which is the mat the player stands on.
        BlockPos below = BlockPos.containing(player.getX(), player.getY() - 0.2D, player.getZ());
        // Unloaded chunks count as not tatami, so the search never loads chunks and a room cut by
        // an unloaded edge may fall short.
        if (!TatamiRoom.isRoom(below, pos -> isTatami(level.getBlockState(pos)), level::isLoaded)) {
            return false;
        }
        // Amplifier 0, ambient, no particles, with an icon; each dose of 80 ticks refreshes the
        // one before.
        player.addEffect(new MobEffectInstance(OukaEffects.STAMINA, DURATION, 0, true, false, true));
        return true;
    }
}
