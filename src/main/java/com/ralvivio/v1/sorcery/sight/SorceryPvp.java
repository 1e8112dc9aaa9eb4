package com.ralvivio.v1.sorcery.sight;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Whether a sorcery may affect another player: the server's PvP rule and the
 * vanilla check of whether the caster may harm the victim.
 */
public final class SorceryPvp {

    private SorceryPvp() {}

    public static boolean mayAffect(ServerPlayer caster, ServerPlayer victim) {
        // Both must allow it: the world PvP rule and the vanilla player-harm check.
        return caster.level().getServer().getGameRules().get(GameRules.PVP)
                && caster.canHarmPlayer(victim);
    }
}
