/** Stand-in for Minecraft's Fluids (not the real class): the vanilla fluids, registered by id. */
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Empty, water and lava.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(true));
    public static final Fluid WATER = register("water", new Fluid(false));
    public static final Fluid LAVA = register("lava", new Fluid(false));

    private Fluids() {
    }

    private static Fluid register(String id, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(id), fluid);
    }
}
