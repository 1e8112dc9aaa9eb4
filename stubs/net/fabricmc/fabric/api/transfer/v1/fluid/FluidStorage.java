/** Stand-in for Fabric's fluid storage lookups (not the real class): the sided fluid storage of a block. */
package net.fabricmc.fabric.api.transfer.v1.fluid;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

/** Stand-in for Fabric's fluid storage lookups (not the real class): the sided fluid storage of a block. */
public final class FluidStorage {
    /** Fluid storage of a block, by side (null: no particular side). */
    public static final BlockApiLookup<Storage<FluidVariant>, Direction> SIDED = BlockApiLookup.get(
            Identifier.fromNamespaceAndPath("fabric", "sided_fluid_storage"), storageClass(), Direction.class);

    private FluidStorage() {
    }

    @SuppressWarnings("unchecked")
    private static Class<Storage<FluidVariant>> storageClass() {
        return (Class<Storage<FluidVariant>>) (Class<?>) Storage.class;
    }
}
