/** Stand-in for Minecraft's MenuScreens (not the real class): keeps the screen factory registered for each menu type and opens the screen for a menu. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import java.util.HashMap;
import java.util.Map;

/** The screen factories by menu type. */
public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        synchronized (SCREENS) {
            if (SCREENS.put(type, constructor) != null) {
                throw new IllegalStateException("Duplicate registration for " + type);
            }
        }
    }

    /** The factory registered for a menu type, or null. */
    public static ScreenConstructor<?, ?> getConstructor(MenuType<?> type) {
        synchronized (SCREENS) {
            return SCREENS.get(type);
        }
    }

    /** Creates the registered screen for an opened menu and shows it; false when no factory is registered. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean create(MenuType<?> type, Minecraft minecraft, AbstractContainerMenu menu, Component title) {
        ScreenConstructor constructor = getConstructor(type);
        if (constructor == null) {
            return false;
        }
        Inventory inventory = minecraft.player == null ? null : minecraft.player.getInventory();
        Screen screen = (Screen) constructor.create(menu, inventory, title);
        if (minecraft.player != null) {
            minecraft.player.containerMenu = menu;
        }
        minecraft.setScreen(screen);
        return true;
    }

    /** Builds a screen for a menu. */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
