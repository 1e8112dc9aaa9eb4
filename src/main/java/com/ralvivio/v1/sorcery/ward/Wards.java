package com.ralvivio.v1.sorcery.ward;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/** The ward module: registers the sigil mark's block entity and the ward fields, and finds a mark's owner. */
public final class Wards {
    private Wards() {
    }

    public static void init() {
        WardBlockEntities.init();
        WardFields.init();
    }

    /** The owner if they are online on this server; {@code null} otherwise, or with no server. */
    public static @Nullable ServerPlayer online(@Nullable MinecraftServer server, UUID owner) {
        // The lookup finds the owner only while they are on the player list, so an offline owner
        // also gives null.
        return server == null ? null : server.getPlayerList().getPlayer(owner);
    }
}
