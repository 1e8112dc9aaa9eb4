/** Stand-in for Minecraft's TickableSoundInstance (not the real class): a sound updated every tick until stopped. */
package net.minecraft.client.resources.sounds;

/** A sound ticked while it plays. */
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
