/*
 * Tests gun behaviour through the running client and server. A held gun is reloaded by sending
 * RELOAD payloads each tick until its state is chambered, then GunRules.settle is applied and the
 * inventory must have lost exactly the rounds now in the gun. Sprinting and then pressing shift
 * must raise the client's GunSlide start count by one, mark the server player as sliding and carry
 * the player past z 55. Holding use must raise the projection matrix's m11 by more than 5 percent.
 * Each sound family ArsenalSounds names must be registered under each shipped gun's handling name,
 * and each Environment must have a suppressed tail.
 */
package com.ralvivio.v1.firearm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.client.firearm.GunSlide;
import com.ralvivio.v1.firearm.ArsenalSounds;
import com.ralvivio.v1.firearm.GunRules;
import com.ralvivio.v1.firearm.GunState;
import com.ralvivio.v1.firearm.acoustics.Environment;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.net.GunActionPayload;
import com.ralvivio.v1.wonder.data.WonderDefinitions;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Options;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Job 16: a reload request takes rounds from the inventory and fills and chambers the gun when it completes; the
 * mechanic sounds (calibre switch, amp charge and the rest) and suppressed tails the guns play are registered; a
 * sprint with the gun then shift slides on the client and the server; aiming down sights narrows the frame's view.
 */
class GunServiceActionTest {

    @Test
    void reloadTakesRoundsFromInventoryAndChambers() throws Exception {
        Host host = Host.get();
        ServerPlayer player = host.player;
        try (SavedPlayer saved = new SavedPlayer(player)) {
            player.setGameMode(GameType.SURVIVAL);
            saved.standAt(1650.5, 150, 50.5, 0, 0);
            ItemStack gun = LoadedGuns.hold(player, 0, false);
            HeldGun held = HeldGun.of(gun);
            GunDefinition def = held.definition(gun);
            // The ammo item depends on the held weapon, its definition and the current loaded
            // state.
            Item rounds = GunService.ammoItem(held.weapons(), def, LoadedGuns.state(player));
            // 64 rounds go in slot 20 of the main inventory, apart from the hotbar slot holding
            // the gun.
            player.getInventory().setItem(20, new ItemStack(rounds, 64));
            byte slot = (byte) player.getInventory().getSelectedSlot();

            // The request is resent every tick for up to 200 ticks; the loop ends as soon as the
            // state shows a chambered round.
            for (int i = 0; i < 200 && !LoadedGuns.state(player).chambered(); i++) {
                ClientPlayNetworking.send(new GunActionPayload(GunActionPayload.RELOAD, slot));
                host.tick();
            }
            // The state is settled at the current game time before the checks read it.
            GunState after = GunRules.settle(def, LoadedGuns.state(player), player.level().getGameTime(), false);
            assertTrue(after.chambered(), "the reload never chambered a round");
            // Loaded rounds are the magazine, one in the chamber and the reserve: a magazine of 30
            // with no reserve makes 31, leaving 33 of the 64.
            int loaded = after.magazine() + 1 + after.reserve();
            assertEquals(64 - loaded, GunService.count(player.getInventory(), rounds), "rounds not paid from the inventory");
        }
    }

    @Test
    void sprintThenShiftSlidesOnTheClientAndTheServer() throws Exception {
        Host host = Host.get();
        ServerPlayer player = host.player;
        Options keys = host.minecraft.options;
        int starts = GunSlide.starts();
        try (SavedPlayer saved = new SavedPlayer(player)) {
            // A five-block dirt strip at y 149 from z 50 to 54 gives the player ground to run on;
            // it is removed in the finally block.
            for (int z = 50; z < 55; z++) {
                player.level().setBlockAndUpdate(new BlockPos(1680, 149, z), Blocks.DIRT.defaultBlockState());
            }
            player.setGameMode(GameType.SURVIVAL);
            // Teleporting through the connection also sends the new position to the client.
            player.connection.teleport(1680.5, 150, 50.5, 0, 0);
            LoadedGuns.hold(player, 10, true);
            try {
                keys.keyUp.setDown(true);
                keys.keySprint.setDown(true);
                // Eight ticks of walking with sprint held bring the player up to a sprint before
                // shift is pressed.
                for (int i = 0; i < 8; i++) {
                    host.tick();
                }
                keys.keyShift.setDown(true);
                host.tick();
                // The slide count is compared with its value read before the test, since it keeps
                // counting from earlier runs.
                assertEquals(starts + 1, GunSlide.starts(), "no slide started on the client");
                assertTrue(GunMovement.sliding(player), "the server took no slide");
                for (int i = 0; i < 30; i++) {
                    host.tick();
                }
                // The strip ends at z 54, so past 55 means the walk carried the server player
                // beyond it.
                assertTrue(player.getZ() > 55, "the server player did not follow the walk: z " + player.getZ());
            } finally {
                keys.keyUp.setDown(false);
                keys.keySprint.setDown(false);
                keys.keyShift.setDown(false);
                // One tick after the keys are released lets the client act on the release before
                // the strip is removed.
                host.tick();
                for (int z = 50; z < 55; z++) {
                    player.level().removeBlock(new BlockPos(1680, 149, z), false);
                }
            }
        }
    }

    @Test
    void aimingDownSightsNarrowsTheFramesView() throws Exception {
        Host host = Host.get();
        // m11 of a perspective projection grows as the field of view narrows, so a larger value
        // means a tighter view.
        CameraRenderState camera = host.minecraft.gameRenderer.gameRenderState().levelRenderState.cameraRenderState;
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            saved.standAt(1720.5, 150, 50.5);
            LoadedGuns.hold(host.player, 10, true);
            host.tick();
            float hip = camera.projectionMatrix.m11();
            host.minecraft.options.keyUse.setDown(true);
            float aimed = hip;
            // Up to 100 ticks, stopping once m11 passes the hip value by 5 percent: a hip value of
            // 1.73 must pass about 1.82.
            for (int i = 0; i < 100 && aimed <= hip * 1.05F; i++) {
                host.tick();
                aimed = camera.projectionMatrix.m11();
            }
            assertTrue(aimed > hip * 1.05F, "aiming down sights did not narrow the view: " + hip + " -> " + aimed);
        } finally {
            host.minecraft.options.keyUse.setDown(false);
            host.tick();
        }
    }

    @Test
    void everyMechanicSoundAShippedGunCanPlayIsRegistered() throws Exception {
        // Called only to start the host; the returned value is not used.
        Host.get();
        for (GunDefinition def : WonderDefinitions.guns().values()) {
            for (String[] family : List.of(ArsenalSounds.SPIN, ArsenalSounds.HEAT, ArsenalSounds.CALIBRE,
                    ArsenalSounds.SHELL, ArsenalSounds.AMP, ArsenalSounds.ANTI)) {
                for (String name : family) {
                    // Each id is built from the gun's handling sound name and one member name of
                    // the family.
                    Identifier id = ArsenalSounds.child(def.sounds().handling(), name);
                    assertTrue(BuiltInRegistries.SOUND_EVENT.getOptional(id).isPresent(), id + " is not registered");
                }
            }
        }
        for (Environment scene : Environment.values()) {
            assertNotNull(ArsenalSounds.suppressedTail(scene), scene.name());
        }
    }
}
