package com.ralvivio.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/** Test support: the joined player's position, game mode and inventory, saved and put back. */
public final class SavedPlayer implements AutoCloseable {
    private final ServerPlayer player;
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;
    private final GameType mode;
    private final List<ItemStack> items = new ArrayList<>();

    public SavedPlayer(ServerPlayer player) {
        this.player = player;
        x = player.getX();
        y = player.getY();
        z = player.getZ();
        yRot = player.getYRot();
        xRot = player.getXRot();
        mode = player.getGameMode();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            items.add(player.getInventory().getItem(slot).copy());
        }
    }

    @Override
    public void close() {
        player.snapTo(x, y, z, yRot, xRot);
        player.setGameMode(mode);
        for (int slot = 0; slot < items.size(); slot++) {
            player.getInventory().setItem(slot, items.get(slot).copy());
        }
    }
}
