/** Stand-in for Minecraft's SoundEvent (not the real class): a sound's id and optional fixed hearing range. */
package net.minecraft.sounds;

import java.util.Optional;
import net.minecraft.resources.Identifier;

/** A sound id; variable-range sounds carry further the louder they are. */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    /** A sound whose range grows with its volume. */
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }
}
