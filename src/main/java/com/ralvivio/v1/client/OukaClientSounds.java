package com.ralvivio.v1.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

/** Client-side cue player. */
public final class OukaClientSounds {
    /** Minimum gap between two throttled plays, in ms. */
    public static final long THROTTLE_MS = 55;

    private OukaClientSounds() {}

    /** Play a 2D UI cue at the given volume and pitch. No-op before the client exists. */
    public static void ui(SoundEvent sound, float volume, float pitch) {
        Minecraft client = Minecraft.getInstance();
        // Returning here keeps early calls, made before the client exists, from failing.
        if (client == null) {
            return;
        }
        // forUI takes pitch before volume, so the arguments are swapped here on purpose.
        client.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    // Sentinel, not 0: the first play must pass even when the clock reads 0.
    private static final long NEVER = Long.MIN_VALUE;
    private static long lastTickAt = NEVER;

    /** {@link #ui} at most once per {@link #THROTTLE_MS}. */
    public static void uiThrottled(SoundEvent sound, float volume, float pitch) {
        if (throttleAllows(System.currentTimeMillis())) {
            ui(sound, volume, pitch);
        }
    }

    /** Clears the stamp so the next throttled play passes. */
    public static void forgetThrottle() {
        lastTickAt = NEVER;
    }

    /**
     * Stamps the clock only on a pass, so a blocked call never extends the wait; with 55 ms, plays
     * at 0, 30 and 60 let through 0 and 60.
     */
    public static boolean throttleAllows(long now) {
        // A blocked call leaves the stamp unchanged.
        if (lastTickAt != NEVER && now - lastTickAt < THROTTLE_MS) {
            return false;
        }
        lastTickAt = now;
        return true;
    }
}
