package com.ralvivio.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.lwjgl.glfw.GLFW;

import standin.Host;

/** Test support: the joined player's position, game mode, inventory and sneaking, saved and put back. */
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

    /** Presses or lets go of the shift key; the game's tick (server, then client) sends it to the server. */
    public static void sneak(boolean down) {
        Minecraft client = Minecraft.getInstance();
        KeyEvent shift = new KeyEvent(GLFW.GLFW_KEY_LEFT_SHIFT);
        if (down) {
            client.keyPressed(shift);
        } else {
            client.keyReleased(shift);
        }
        try {
            Host.get().tick();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        if (Minecraft.getInstance().options.keyShift.isDown() || player.isShiftKeyDown()) {
            sneak(false);
        }
        player.connection.teleport(x, y, z, yRot, xRot);
        player.setGameMode(mode);
        for (int slot = 0; slot < items.size(); slot++) {
            player.getInventory().setItem(slot, items.get(slot).copy());
        }
    }
}
