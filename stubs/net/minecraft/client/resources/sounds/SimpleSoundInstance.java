/** Stand-in for Minecraft's SimpleSoundInstance (not the real class): a one-shot sound. */
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A plain sound at a position or in the UI. */
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, RandomSource random,
            double x, double y, double z) {
        super(event, source, random);
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** A UI sound (no position, no falloff). */
    public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) {
        SimpleSoundInstance s = new SimpleSoundInstance(event, SoundSource.UI, volume, pitch,
                SoundInstance.createUnseededRandom(), 0.0, 0.0, 0.0);
        s.relative = true;
        s.attenuation = Attenuation.NONE;
        return s;
    }

    public static SimpleSoundInstance forUI(SoundEvent event, float pitch) {
        return forUI(event, pitch, 0.25F);
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> event, float pitch) {
        return forUI(event.value(), pitch);
    }
}
