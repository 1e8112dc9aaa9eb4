/** Stand-in for Fabric's fluid variant (not the real class): a fluid kind; blank is the empty fluid. */
package net.fabricmc.fabric.api.transfer.v1.fluid;

import com.mojang.serialization.Codec;
import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** Stand-in for Fabric's fluid variant (not the real class): a fluid kind; blank is the empty fluid. */
public final class FluidVariant implements TransferVariant<Fluid> {
    /** Writes and reads a variant as the fluid's registry id. */
    public static final Codec<FluidVariant> CODEC = Identifier.CODEC.xmap(
            id -> FluidVariant.of(BuiltInRegistries.FLUID.getValue(id)),
            variant -> BuiltInRegistries.FLUID.getKey(variant.getFluid()));

    private final Fluid fluid;

    private FluidVariant(Fluid fluid) {
        this.fluid = fluid;
    }

    /** The blank variant. */
    public static FluidVariant blank() {
        return new FluidVariant(Fluids.EMPTY);
    }

    /** The variant of the fluid (blank for the empty fluid or null). */
    public static FluidVariant of(Fluid fluid) {
        // Flowing fluids are accepted here and no data components are kept, whereas Fabric throws
        // for a flowing fluid.
        return new FluidVariant(fluid == null ? Fluids.EMPTY : fluid);
    }

    @Override
    public boolean isBlank() {
        return fluid == Fluids.EMPTY;
    }

    @Override
    public Fluid getObject() {
        return fluid;
    }

    /** The fluid. */
    public Fluid getFluid() {
        return fluid;
    }

    /** Whether the fluid is this one. */
    public boolean isOf(Fluid other) {
        return fluid == other;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidVariant other && other.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fluid);
    }

    @Override
    public String toString() {
        return "FluidVariant[" + (isBlank() ? "blank" : BuiltInRegistries.FLUID.getKey(fluid)) + "]";
    }
}
