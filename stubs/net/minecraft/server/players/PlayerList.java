/** Stand-in for Minecraft's PlayerList (not the real class): the players connected to the server. */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Connected players in join order. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Host hook: adds a joined player, and puts it in its level. */
    public void placeNewPlayer(ServerPlayer player) {
        // Only lists the player and adds it to its level; Minecraft's version also sets up the
        // player's game connection.
        if (!players.contains(player)) {
            players.add(player);
            player.level().addNewPlayer(player);
        }
    }

    /** Host hook: removes a player that left, from the list and from its level. */
    public void remove(ServerPlayer player) {
        if (players.remove(player)) {
            player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        }
    }

    /** The players, as a live list. */
    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** The player with a UUID, or null. */
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public int getPlayerCount() {
        return players.size();
    }
}
