package com.ralvivio.v1.client.sound;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;

import org.jspecify.annotations.Nullable;

/**
 * Tracks the looping sounds we play: every instance is remembered with
 * the current {@code generation}, which is bumped by {@link #allStopped()}
 * whenever all loops may have been stopped without notice.
 */
public final class LoopSounds {

    private static int generation;

    // Generation each instance was played in; weak so that finished
    // instances can be collected.
    private static final Map<SoundInstance, Integer> PLAYED = new WeakHashMap<>();

    private LoopSounds() {}

    /** Marks that all loops may have been stopped behind our back. */
    public static void allStopped() {
        // Instances played before this count as lost once the manager no longer has them active.
        generation++;
    }

    /** Starts {@code sound} and remembers that we did. */
    public static void play(SoundManager manager, TickableSoundInstance sound) {
        // Recorded before playing so the instance is already tied to the current generation when
        // lost is asked.
        PLAYED.put(sound, generation);
        manager.play(sound);
    }

    /**
     * Should {@code sound} be replaced? True when it is absent or stopped,
     * or when the manager no longer has it active and it was played before
     * the last {@link #allStopped()}.
     */
    public static boolean lost(@Nullable TickableSoundInstance sound, SoundManager manager) {
        // A null sound has no entry, so seenGeneration is null, but the stopped flag already
        // decides that case.
        return decide(
                sound == null || sound.isStopped(),
                sound != null && !sound.isStopped() && manager.isActive(sound),
                PLAYED.get(sound),
                generation);
    }

    /** {@link #lost} as a pure judgment. */
    static boolean decide(boolean stopped, boolean managed, @Nullable Integer seenGeneration, int current) {
        if (stopped) {
            return true;
        }
        if (managed) {
            return false;
        }
        // Not active: only lost if it was played in an earlier generation;
        // otherwise it may still be starting.
        return seenGeneration != null && seenGeneration != current;
    }
}
