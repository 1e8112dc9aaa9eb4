/** Stand-in for Minecraft's EnvironmentAttributes (not the real class): the environment attributes the mod reads. */
package net.minecraft.world.attribute;

/**
 * Environment attributes.
 */
public final class EnvironmentAttributes {
    /** Whether placed water boils away (true in the nether). */
    public static final EnvironmentAttribute<Boolean> WATER_EVAPORATES =
            new EnvironmentAttribute<>("water_evaporates", false);

    private EnvironmentAttributes() {
    }
}
