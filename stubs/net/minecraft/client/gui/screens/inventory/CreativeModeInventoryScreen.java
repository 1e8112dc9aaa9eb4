/** Stand-in for Minecraft's CreativeModeInventoryScreen (not the real class): the creative inventory screen. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The creative inventory screen. */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public CreativeModeInventoryScreen(Player player) {
        // Opens over the player's inventory menu, unlike Minecraft, which builds its own item
        // picker menu.
        super(player.inventoryMenu, player.getInventory(), Component.empty(), 195, 136);
    }
}
