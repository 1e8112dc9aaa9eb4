/*
 * Builds a beacon site with BeaconSite.site, places a beacon by clicking with the beacon item, and
 * then clicks a block beside it with an empty hand, which opens OukaTerminalScreen on the client.
 * In the first test the host player is the owner: pressing a preset button must retune the
 * server's beacon and the client's copy of it. In the second test a separate ServerPlayer places
 * the beacon. The host player, with permission 0, gets a read-only screen, and a tuning payload it
 * sends directly is not applied. Each test closes the screen before it ends.
 */
package com.ralvivio.v1.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.aura.AuraPresets;
import com.ralvivio.v1.common.beacon.OukaBeaconBlockEntity;
import com.ralvivio.v1.common.beacon.BeaconSite;
import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.component.BeaconTuningComponent;
import com.ralvivio.v1.common.net.BeaconTuningPayload;
import com.ralvivio.v1.common.registry.OukaItems;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 6: right-clicking a beacon opens the terminal on the client, and a preset pressed there retunes the beacon. */
class OukaTerminalScreenTest {

    @Test
    void rightClickOpensTerminalAndPresetReachesServer() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BeaconSite.site(level, 1130, 50, 6);
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.SURVIVAL);
            saved.standAt(1130.5, 100, 45.5);
            BeaconSite.click(host.player, new BlockPos(1130, 99, 50), Direction.UP, new ItemStack(OukaItems.OUKA_BEACON));
            BlockPos centre = new BlockPos(1130, 101, 50);
            OukaBeaconBlockEntity beacon = (OukaBeaconBlockEntity) level.getBlockEntity(centre);

            BeaconSite.click(host.player, new BlockPos(1129, 100, 49), Direction.NORTH, ItemStack.EMPTY);
            // The open screen is read from the client's gui, so this checks what the client shows,
            // not a server-side menu.
            OukaTerminalScreen screen = assertInstanceOf(OukaTerminalScreen.class, host.minecraft.gui.screen());
            assertEquals(centre, screen.centre());
            assertTrue(screen.canEdit(), "the owner's terminal is read-only");
            // One tick checks that the screen stays open through a client tick.
            host.tick();
            assertSame(screen, host.minecraft.gui.screen(), "the terminal closed on the client tick");

            // The button chosen is indexed by the preset's position in AuraPresets.ALL, so this
            // relies on the preset buttons coming first among the children and in that order.
            List<Button> buttons = screen.children().stream()
                    .filter(Button.class::isInstance).map(Button.class::cast).toList();
            buttons.get(AuraPresets.ALL.indexOf(AuraPresets.DEFENSIVE_MATRIX)).onPress();
            // Every channel is compared; a channel missing from the preset's levels is expected at
            // 0.
            for (AuraChannel channel : AuraChannel.values()) {
                assertEquals(AuraPresets.DEFENSIVE_MATRIX.levels().getOrDefault(channel, 0f),
                        beacon.tuning().level(channel), channel.name());
            }
            // The client's block entity is read from the client level to check that the new tuning
            // was synced, not just stored on the server.
            OukaBeaconBlockEntity seen = (OukaBeaconBlockEntity) host.minecraft.level.getBlockEntity(centre);
            assertEquals(beacon.tuning(), seen.tuning(), "the client's beacon missed the retuning");
            host.minecraft.setScreen(null);
        }
    }

    @Test
    void anotherOwnersBeaconOpensReadOnlyAndIgnoresTuning() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BeaconSite.site(level, 1160, 50, 6);
        ServerPlayer owner = new ServerPlayer(host.server, level,
                new GameProfile(UUID.nameUUIDFromBytes("t1-owner".getBytes()), "Owner"));
        owner.snapTo(1160.5, 100, 45.5, 0, 0);
        BeaconSite.click(owner, new BlockPos(1160, 99, 50), Direction.UP, new ItemStack(OukaItems.OUKA_BEACON));
        BlockPos centre = new BlockPos(1160, 101, 50);
        OukaBeaconBlockEntity beacon = (OukaBeaconBlockEntity) level.getBlockEntity(centre);
        // The permission level is saved here because SavedPlayer does not restore it; finally puts
        // it back.
        int permission = host.player.getPermissionLevel();
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            // Level 0 makes the test cover a plain player, not an operator.
            host.player.setPermissionLevel(0);
            host.player.setGameMode(GameType.SURVIVAL);
            saved.standAt(1160.5, 100, 45.5, 0, 0);
            BeaconSite.click(host.player, new BlockPos(1159, 100, 49), Direction.NORTH, ItemStack.EMPTY);
            OukaTerminalScreen screen = assertInstanceOf(OukaTerminalScreen.class, host.minecraft.gui.screen());
            assertFalse(screen.canEdit(), "a stranger may edit the owner's beacon");

            // The payload is sent directly, past the read-only screen, so the check is on the
            // server refusing it.
            ClientPlayNetworking.send(BeaconTuningPayload.of(centre,
                    BeaconTuningComponent.OFF.withLevel(AuraChannel.SPEED, 3.0f)));
            // SPEED must still be 0 after the stranger's request.
            assertEquals(0f, beacon.tuning().level(AuraChannel.SPEED), "a stranger's tuning was applied");
            host.minecraft.setScreen(null);
        } finally {
            host.player.setPermissionLevel(permission);
        }
    }
}
