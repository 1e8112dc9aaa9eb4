/** Stand-in for Minecraft's ClientMenuSync (not the real class): stand-in glue, no real counterpart: opens the client menu and its registered screen when the server player opens a menu, and copies the server menu contents to the client menu each tick. */
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.impl.networking.PlayChannel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/** The client half of opening a menu (contract 3) and of keeping it in step with the server menu. */
public final class ClientMenuSync {
    private ClientMenuSync() {
    }

    /** Installs the client opener on the server player class. */
    public static void install() {
        ServerPlayer.clientMenuOpener = ClientMenuSync::open;
        ServerPlayer.clientMenuCloser = ClientMenuSync::close;
    }

    /** The server closed the player's menu: the client goes back to its inventory menu and closes the menu's screen. */
    public static void close(ServerPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer client = PlayChannel.clientPlayer();
        if (mc.player == null || client != null && client != player) {
            return;
        }
        mc.player.containerMenu = mc.player.inventoryMenu;
        if (mc.gui.screen() instanceof MenuAccess<?>) {
            mc.setScreen(null);
        }
    }

    /** Builds the client menu for an opening and shows the screen registered for its type. */
    public static void open(ServerPlayer.MenuOpening opening) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        ServerPlayer client = PlayChannel.clientPlayer();
        if (client != null && client != opening.player()) {
            return;
        }
        MenuType<?> type = opening.menu().getType();
        if (type == null) {
            return;
        }
        Inventory inventory = mc.player.getInventory();
        AbstractContainerMenu menu;
        if (type instanceof ExtendedMenuType<?, ?> ext && opening.provider() instanceof ExtendedMenuProvider<?> provider) {
            menu = ext.createClientMenu(opening.containerId(), inventory, provider.getScreenOpeningData(opening.player()));
        } else {
            menu = type.create(opening.containerId(), inventory);
        }
        if (menu == null) {
            return;
        }
        copy(opening.menu(), menu);
        mc.player.containerMenu = menu;
        MenuScreens.create(type, mc, menu, opening.title());
    }

    /** Copies the server menu (slots and synced ints) to the client menu when both are the same open menu. */
    public static void tick(Minecraft mc) {
        ServerPlayer server = PlayChannel.clientPlayer();
        if (server == null || mc.player == null) {
            return;
        }
        AbstractContainerMenu from = server.containerMenu;
        AbstractContainerMenu to = mc.player.containerMenu;
        if (from != null && to != null && from != to && from.containerId == to.containerId && from.containerId != 0) {
            copy(from, to);
        }
    }

    private static void copy(AbstractContainerMenu from, AbstractContainerMenu to) {
        int[] values = from.getDataValues();
        for (int i = 0; i < values.length; i++) {
            to.setData(i, values[i]);
        }
        if (from.slots.size() == to.slots.size()) {
            for (int i = 0; i < from.slots.size(); i++) {
                ItemStack want = from.slots.get(i).getItem();
                if (!ItemStack.matches(want, to.slots.get(i).getItem())) {
                    to.slots.get(i).set(want.copy());
                }
            }
        }
    }
}
