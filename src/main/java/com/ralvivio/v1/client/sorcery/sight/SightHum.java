package com.ralvivio.v1.client.sorcery.sight;

import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * The standing hum while the lens is at the eye: one local sound at the player's eye, repeated
 * every {@link #PERIOD} ticks.
 */
final class SightHum {

    private SightHum() {
    }

    /** One cue every two seconds. */
    static final int PERIOD = 40;

    /**
     * Starts full so the very first press plays the hum on its first tick.
     */
    private static int ticks = PERIOD;
    /** How many cues have played. */
    private static long cues;

    /**
     * Plays the hum every {@link #PERIOD} ticks while {@code pressed}; when off, the count resets so
     * the next hum plays at once.
     */
    static void tick(ClientLevel level, LocalPlayer player, boolean pressed) {
        if (!pressed) {
            ticks = PERIOD;
            return;
        }
        // Counting from 0 after a cue, the next cue plays on the 40th tick after it.
        if (++ticks < PERIOD) {
            return;
        }
        ticks = 0;
        // The count only grows; nothing here resets it.
        cues++;
        level.playLocalSound(
            player.getX(), player.getEyeY(), player.getZ(),
            OukaSounds.SORCERY_SIGHT_HUM, SoundSource.PLAYERS, 0.4f, 1.0f, false);
    }

    static long cues() {
        return cues;
    }
}
