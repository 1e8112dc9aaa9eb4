/** Stand-in for Fabric's player inventory storage (not the real class): the player's main inventory as a storage. */
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.impl.transfer.ContainerStorageImpl;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Fabric's player inventory storage (not the real class): the player's main inventory as a storage. */
public interface PlayerInventoryStorage extends ContainerStorage {
    /** The storage of the player's main inventory (hotbar and the 27 slots above). */
    static PlayerInventoryStorage of(Player player) {
        return ContainerStorageImpl.ofPlayer(player.getInventory());
    }
}
