/** Stand-in for Fabric's container storage (not the real class): an item storage over the slots of a container. */
package net.fabricmc.fabric.api.transfer.v1.item;

import java.util.List;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.impl.transfer.ContainerStorageImpl;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;

/**
 * Stand-in for Fabric's container storage (not the real class): an item storage over the slots of a container. With
 * a side and a worldly container, only the slots of that face are used, through the container's face checks.
 */
public interface ContainerStorage extends Storage<ItemVariant> {
    /** The storage of the container, seen from {@code side} (null: every slot); the same object for the same pair. */
    static ContainerStorage of(Container container, Direction side) {
        return ContainerStorageImpl.of(container, side);
    }

    /** One storage per slot used. */
    List<SingleSlotStorage<ItemVariant>> getSlots();
}
