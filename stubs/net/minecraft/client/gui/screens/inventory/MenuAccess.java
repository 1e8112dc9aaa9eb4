/** Stand-in for Minecraft's MenuAccess (not the real class): a screen that shows a container menu. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen backed by a menu. */
public interface MenuAccess<T extends AbstractContainerMenu> {
    T getMenu();
}
