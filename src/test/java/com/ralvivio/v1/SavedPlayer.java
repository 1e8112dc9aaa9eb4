package com.ralvivio.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.lwjgl.glfw.GLFW;

import standin.Host;

/**
 * Test support: the joined player's position, game mode, inventory and sneaking, saved and put back; and the player
 * stood somewhere on a floor (the test world has no ground, and the player falls where nothing holds it up).
 */
public final class SavedPlayer implements AutoCloseable {
    private final ServerPlayer player;
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;
    private final GameType mode;
    private final List<ItemStack> items = new ArrayList<>();
    private final List<BlockPos> floors = new ArrayList<>();

    public SavedPlayer(ServerPlayer player) {
        this.player = player;
        x = player.getX();
        y = player.getY();
        z = player.getZ();
        yRot = player.getYRot();
        xRot = player.getXRot();
        mode = player.getGameMode();
        // Each slot is copied, so later changes to the live stacks do not alter what is put back.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            items.add(player.getInventory().getItem(slot).copy());
        }
    }

    /**
     * Stands the player at a spot, as a player walks or flies there: a glass floor is laid under its feet where there
     * is only air (taken away on {@link #close}), and the server moves it there, telling its client.
     */
    public void standAt(double x, double y, double z, float yRot, float xRot) {
        BlockPos floor = floorUnder(player, x, y, z);
        if (floor != null) {
            floors.add(floor);
        }
        // Going through the connection tells the player's client of the move.
        player.connection.teleport(x, y, z, yRot, xRot);
    }

    /** {@link #standAt(double, double, double, float, float)} facing as the player faces now. */
    public void standAt(double x, double y, double z) {
        standAt(x, y, z, player.getYRot(), player.getXRot());
    }

    /** Lays a glass block under the feet at x, y, z if there is air there; the block laid, or null. */
    public static BlockPos floorUnder(ServerPlayer player, double x, double y, double z) {
        // Half a block below the feet picks the block under them: feet at y 150 give the block at
        // y 149.
        BlockPos below = BlockPos.containing(x, y - 0.5, z);
        // An existing block is left alone and not recorded, so close never removes it.
        if (!player.level().getBlockState(below).isAir()) {
            return null;
        }
        player.level().setBlockAndUpdate(below, Blocks.GLASS.defaultBlockState());
        return below;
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
            // The tick carries the key state to the server. Its checked exception is rethrown
            // unchecked, because callers such as close declare none.
            Host.get().tick();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        // Shift is released first, checking both the client key and the server flag, so the
        // restored player is not left sneaking.
        if (Minecraft.getInstance().options.keyShift.isDown() || player.isShiftKeyDown()) {
            sneak(false);
        }
        // The player is moved back before the floors go, so it is no longer standing on one when
        // it is removed.
        player.connection.teleport(x, y, z, yRot, xRot);
        for (BlockPos floor : floors) {
            // Only glass is removed. A floor spot that something else has replaced since is left
            // as it is.
            if (player.level().getBlockState(floor).is(Blocks.GLASS)) {
                player.level().removeBlock(floor, false);
            }
        }
        player.setGameMode(mode);
        // Every saved slot is set, empty ones too, so items added during the test are cleared.
        for (int slot = 0; slot < items.size(); slot++) {
            player.getInventory().setItem(slot, items.get(slot).copy());
        }
    }
}
