/*
 * Polls the rain key at the end of every client tick and turns its held state into frames for the
 * server: a rising edge sends kind 0 and predicts the caster's gates locally, continued holding
 * sends kind 1 every fourth tick, and a falling edge sends kind 2, with wasHeld carrying the edge
 * between ticks.
 */
package com.ralvivio.v1.client.sorcery.blades;

import com.ralvivio.v1.client.sorcery.SorceryKeys;
import com.ralvivio.v1.sorcery.blades.net.PhantomRainPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/**
 * The caster side of the rain: when the rain key is first held, send a start frame; while held, periodic
 * keepalives; on release, one release frame.
 */
final class LocalRain {
    /** Keepalive cadence in ticks while the rain is held. */
    static final int KEEPALIVE_EVERY = 4;

    private static int sinceKeepalive;
    private static boolean wasHeld;

    private LocalRain() {}

    static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(LocalRain::tick);
    }

    private static void tick(Minecraft client) {
        LocalPlayer player = client.player;
        ClientLevel level = client.level;
        boolean held = player != null && level != null && SorceryKeys.rainHeld();
        if (held && !wasHeld) {
            sinceKeepalive = 0;
            send(client, (byte) 0);
            BladeRainClient.predictGates(player, level);
        } else if (held) {
            sinceKeepalive++;
            // The counter restarts at zero with the start frame, so keepalives go out on the
            // fourth, eighth and later held ticks.
            if (sinceKeepalive >= KEEPALIVE_EVERY) {
                sinceKeepalive = 0;
                send(client, (byte) 1);
            }
        } else if (wasHeld) {
            send(client, (byte) 2);
        }
        wasHeld = held;
    }

    private static void send(Minecraft client, byte kind) {
        LocalPlayer player = client.player;
        ClientLevel level = client.level;
        // Losing the player or level while held takes the release branch, but this return drops
        // that frame.
        if (player == null || level == null) return;
        ClientPlayNetworking.send(new PhantomRainPayload(kind, (int) level.getGameTime(),
                player.getYRot(), player.getXRot()));
    }
}
