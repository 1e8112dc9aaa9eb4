/** Stand-in for Minecraft's SoundManager (not the real class): plays sounds through the sound engine (nothing is heard). */
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

import java.util.List;

/** The client sound manager. */
public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();

    public void play(SoundInstance sound) {
        soundEngine.play(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return soundEngine.isActive(sound);
    }

    public void stop(SoundInstance sound) {
        soundEngine.stop(sound);
    }

    public void stop() {
        soundEngine.stopAll();
    }

    public void tick(boolean paused) {
        soundEngine.tick(paused);
    }

    /** The sounds playing now. */
    public List<SoundInstance> playing() {
        return soundEngine.snapshot();
    }
}
