/*
 * Fires a gun through the real client and server that the shared Host runs, then reads the result
 * back from the player's main hand. The first case puts a loaded Wonder gun in hand through
 * LoadedGuns and sends fire frames over the client channel. It ticks after each frame so the
 * server can handle it, then checks the round count and the traced volley. The second case holds
 * the left mouse button on the client in creative mode, looking straight down at a dirt block, and
 * checks that the block is still there. Each case runs inside a SavedPlayer resource.
 */
package com.ralvivio.v1.firearm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.firearm.GunState;
import com.ralvivio.v1.firearm.net.GunFirePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Job 15: a fire frame from the client fires the held gun once it is drawn: one round spent, a volley traced; with a
 * gun in hand the attack key breaks no block.
 */
class GunServiceFireTest {

    @Test
    void fireFrameSpendsARoundAndTracesAVolley() throws Exception {
        Host host = Host.get();
        ServerPlayer player = host.player;
        try (SavedPlayer saved = new SavedPlayer(player)) {
            saved.standAt(1600.5, 150, 50.5, 0, 0);
            // Ten rounds with one chambered; the assertions below expect the magazine to drop from
            // 10 to 9 after a single shot.
            LoadedGuns.hold(player, 10, true);
            // The selected hotbar index is narrowed to a byte because that is how the fire payload
            // carries the slot.
            byte slot = (byte) player.getInventory().getSelectedSlot();
            // Frames keep going only until the first shot is counted, for at most 100 ticks; a
            // frame sent after that could fire again and break the exact count of one.
            for (int i = 0; i < 100 && LoadedGuns.state(player).shots() == 0; i++) {
                // Each frame is stamped with the current game time of the player's level.
                long now = player.level().getGameTime();
                ClientPlayNetworking.send(new GunFirePayload(slot, 1, 0f, 0f, 0, now));
                // One tick delivers the packet and lets the server handle it before the loop
                // checks shots again.
                host.tick();
            }
            GunState after = LoadedGuns.state(player);
            assertEquals(1, after.shots(), "the gun never fired");
            assertEquals(9, after.magazine());
            assertNotNull(GunService.lastVolley(player), "no volley traced");
        }
    }

    @Test
    void attackKeyWithAGunHeldBreaksNoBlock() throws Exception {
        Host host = Host.get();
        ServerPlayer player = host.player;
        // The block just under the player's feet, since the player is placed at y 150.
        BlockPos below = new BlockPos(1600, 149, 50);
        try (SavedPlayer saved = new SavedPlayer(player)) {
            player.setGameMode(GameType.CREATIVE);
            player.level().setBlock(below, Blocks.DIRT.defaultBlockState(), 3);
            // A pitch of 90 looks straight down, so the attack key aims at the dirt below.
            player.connection.teleport(1600.5, 150, 50.5, 0.0F, 90.0F);
            LoadedGuns.hold(player, 10, true);
            host.tick();
            // Button 0 is the left button, which is the attack key.
            MouseButtonEvent left = new MouseButtonEvent(0, 0, 0);
            host.minecraft.mouseClicked(left);
            // In creative mode a click breaks a block at once, so ten held ticks give the attack
            // key every chance to do so.
            for (int i = 0; i < 10; i++) {
                host.tick();
            }
            host.minecraft.mouseReleased(left);
            host.tick();
            assertSame(Blocks.DIRT, player.level().getBlockState(below).getBlock(), "the attack key broke the block");
        } finally {
            // The dirt is removed even when an assertion fails, so the spot is air again for later
            // tests.
            player.level().removeBlock(below, false);
        }
    }
}
