/** Stand-in for Minecraft's MenuProvider (not the real class): names a menu and creates it for a player. */
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.jspecify.annotations.Nullable;

/** Creates the server-side menu a player opens. */
public interface MenuProvider {
    Component getDisplayName();

    @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
