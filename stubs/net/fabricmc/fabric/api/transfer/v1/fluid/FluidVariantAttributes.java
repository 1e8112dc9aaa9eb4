/** Stand-in for Fabric's fluid attributes (not the real class): name and light level of a fluid variant. */
package net.fabricmc.fabric.api.transfer.v1.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Stand-in for Fabric's fluid attributes (not the real class): name and light level of a fluid variant. */
public final class FluidVariantAttributes {
    private FluidVariantAttributes() {
    }

    /** The translated name of the fluid's block ({@code block.<namespace>.<path>}). */
    public static Component getName(FluidVariant variant) {
        Identifier id = BuiltInRegistries.FLUID.getKey(variant.getFluid());
        // The key is built from the fluid's id, while Fabric uses the name of the fluid's block.
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    /** The light the fluid's block gives off (0 to 15). */
    public static int getLuminance(FluidVariant variant) {
        return variant.getFluid().defaultFluidState().createLegacyBlock().getLightEmission();
    }
}
