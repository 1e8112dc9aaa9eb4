/** Stand-in for Minecraft's Fluids (not the real class): the vanilla fluids, registered by id. */
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Empty, and water and lava with their flowing kinds.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(true));
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new FlowingFluid(null));
    public static final FlowingFluid WATER = register("water", new FlowingFluid(FLOWING_WATER));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new FlowingFluid(null));
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid(FLOWING_LAVA));

    private Fluids() {
    }

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(id), fluid);
    }
}
