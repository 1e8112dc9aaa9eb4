package com.ralvivio.v1.wonder.workbench;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The provider for the workbench menu: sends the open data (bench position + recipe entries) with the
 * open. No block entity is involved; the menu only keeps the bench position.
 */
public record WorkbenchMenuProvider(BlockPos pos) implements ExtendedMenuProvider<WonderWorkbenchMenu.OpenData> {

    @Override
    public WonderWorkbenchMenu.OpenData getScreenOpeningData(ServerPlayer player) {
        // The entries are built from the server registry, so the client's list and createMenu's
        // list come from the same sorted source.
        return WonderWorkbenchMenu.OpenData.build(player.level(), pos);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ouka.wonder_workbench");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The server menu rebuilds the same data instead of reusing the data sent, so both sides
        // derive their entries alike.
        return new WonderWorkbenchMenu(containerId, inventory,
                WonderWorkbenchMenu.OpenData.build((ServerLevel) player.level(), pos));
    }
}
