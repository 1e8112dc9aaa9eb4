/** Stand-in for Minecraft's ItemUtils (not the real class): filling a container item such as a bucket. */
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

/** Helpers for items that turn into other items when used. */
public final class ItemUtils {
    private ItemUtils() {
    }

    /**
     * Uses one of the held stack to make the filled result: creative players keep the held stack (and get the
     * result added if they lack it); otherwise the held stack shrinks and the result is returned (or given to the
     * inventory when some of the held stack remains).
     */
    public static ItemStack createFilledResult(ItemStack held, Player player, ItemStack result) {
        if (player.hasInfiniteMaterials()) {
            if (!player.getInventory().contains(result)) {
                player.getInventory().add(result);
            }
            return held;
        }
        held.shrink(1);
        if (held.isEmpty()) {
            return result;
        }
        if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }
        return held;
    }
}
