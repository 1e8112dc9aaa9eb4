/** Stand-in for Minecraft's FeatureFlags (not the real class): the stock feature sets. */
package net.minecraft.world.flag;

import java.util.Set;

/** Stock feature flag sets. */
public final class FeatureFlags {
    /** The features of the base game. */
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet(Set.of("vanilla"));

    private FeatureFlags() {
    }
}
