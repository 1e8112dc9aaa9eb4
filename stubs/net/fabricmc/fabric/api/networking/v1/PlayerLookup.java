/** Stand-in for Fabric's player lookup (not the real class): the players of a level that can see a chunk, i.e. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Fabric's player lookup (not the real class): the players of a level that can see a chunk, i.e. whose
 * own chunk lies within the view distance of it.
 */
public final class PlayerLookup {
    /** View distance in chunks used to decide who tracks what. */
    public static final int VIEW_DISTANCE = 10;

    private PlayerLookup() {
    }

    /** The players of the level that track the chunk holding {@code pos}. */
    public static Collection<ServerPlayer> tracking(ServerLevel level, BlockPos pos) {
        int cx = pos.getX() >> 4;
        int cz = pos.getZ() >> 4;
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (seesChunk(player, cx, cz)) {
                out.add(player);
            }
        }
        return out;
    }

    /** The players that track the entity (not the entity itself). */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        if (!(entity.level() instanceof ServerLevel level)) {
            // A level that is not a server level gives an empty list here, unlike Fabric, which
            // throws IllegalArgumentException.
            return out;
        }
        int cx = ((int) Math.floor(entity.getX())) >> 4;
        int cz = ((int) Math.floor(entity.getZ())) >> 4;
        for (ServerPlayer player : level.players()) {
            if (player != entity && seesChunk(player, cx, cz)) {
                out.add(player);
            }
        }
        return out;
    }

    private static boolean seesChunk(ServerPlayer player, int cx, int cz) {
        int px = ((int) Math.floor(player.getX())) >> 4;
        int pz = ((int) Math.floor(player.getZ())) >> 4;
        return Math.abs(px - cx) <= VIEW_DISTANCE && Math.abs(pz - cz) <= VIEW_DISTANCE;
    }
}
