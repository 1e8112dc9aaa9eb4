/** Stand-in for Minecraft's SoundInstance (not the real class): a sound to play: its event, source, position, volume and pitch. */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A playing or playable sound. */
public interface SoundInstance {
    Identifier getIdentifier();

    SoundSource getSource();

    boolean isLooping();

    boolean isRelative();

    int getDelay();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    Attenuation getAttenuation();

    /** Whether the sound may start at zero volume (and fade in). */
    default boolean canStartSilent() {
        return false;
    }

    default boolean canPlaySound() {
        return true;
    }

    /** A fresh random source for a sound's seed. */
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    /** How the volume falls off with distance. */
    enum Attenuation {
        NONE,
        LINEAR
    }
}
