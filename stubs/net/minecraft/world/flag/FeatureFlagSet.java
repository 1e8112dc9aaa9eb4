/** Stand-in for Minecraft's FeatureFlagSet (not the real class): a set of enabled feature names. */
package net.minecraft.world.flag;

import java.util.Set;

/** Enabled experimental features, by name. */
public record FeatureFlagSet(Set<String> flags) {
    public boolean contains(String flag) {
        return flags.contains(flag);
    }
}
