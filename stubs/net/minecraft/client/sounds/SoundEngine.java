/** Stand-in for Minecraft's SoundEngine (not the real class): keeps the playing sounds; ticks the tickable ones and drops finished ones (nothing is heard). */
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/** The playing sounds. A one-shot sound lasts one tick; a looping or tickable one until stopped. */
public class SoundEngine {
    private final Set<SoundInstance> playing = new LinkedHashSet<>();

    public synchronized void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance t && t.isStopped()) {
            return;
        }
        playing.add(sound);
    }

    public synchronized boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public synchronized void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    /** Stops every sound. */
    public synchronized void stopAll() {
        playing.clear();
    }

    /** Ticks tickable sounds and drops stopped and finished ones. */
    public void tick(boolean paused) {
        if (paused) {
            return;
        }
        for (SoundInstance s : snapshot()) {
            if (s instanceof TickableSoundInstance t) {
                if (!t.isStopped()) {
                    t.tick();
                }
                if (t.isStopped()) {
                    stop(s);
                }
            } else if (!s.isLooping()) {
                stop(s);
            }
        }
    }

    public synchronized ArrayList<SoundInstance> snapshot() {
        return new ArrayList<>(playing);
    }
}
