/**
 * Stand-in for Fabric's item storage lookups (not the real class): the sided item storage of a block, from what
 * blocks and block entity types registered; any other block entity that is a container serves its slots.
 */
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;

/**
 * Stand-in for Fabric's item storage lookups (not the real class): the sided item storage of a block, from what
 * blocks and block entity types registered; any other block entity that is a container serves its slots.
 */
public final class ItemStorage {
    /** Item storage of a block, by side (null: no particular side). */
    public static final BlockApiLookup<Storage<ItemVariant>, Direction> SIDED = BlockApiLookup.get(
            Identifier.fromNamespaceAndPath("fabric", "sided_item_storage"), storageClass(), Direction.class);

    static {
        // Unlike Fabric, a double chest is not joined into one storage.
        SIDED.registerFallback((level, pos, state, blockEntity, side) ->
                blockEntity instanceof Container container ? ContainerStorage.of(container, side) : null);
    }

    private ItemStorage() {
    }

    @SuppressWarnings("unchecked")
    private static Class<Storage<ItemVariant>> storageClass() {
        return (Class<Storage<ItemVariant>>) (Class<?>) Storage.class;
    }
}
