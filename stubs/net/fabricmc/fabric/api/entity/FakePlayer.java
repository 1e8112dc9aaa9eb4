/**
 * Stand-in for Fabric's fake player (not the real class): a server player with no client behind it, used by
 * machines to act as a player.
 */
package net.fabricmc.fabric.api.entity;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Fabric's fake player (not the real class): a server player with no client behind it, used by
 * machines to act as a player. One per level and profile. Payloads sent to it go nowhere.
 */
public class FakePlayer extends ServerPlayer {
    private static final Map<ServerLevel, Map<GameProfile, FakePlayer>> PLAYERS = new WeakHashMap<>();

    protected FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile);
    }

    /** The fake player of the level with this profile (made on first use). */
    public static synchronized FakePlayer get(ServerLevel level, GameProfile profile) {
        return PLAYERS.computeIfAbsent(level, l -> new HashMap<>())
                .computeIfAbsent(profile, p -> new FakePlayer(level, p));
    }
}
