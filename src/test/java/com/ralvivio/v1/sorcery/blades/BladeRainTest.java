/*
 * Drives the phantom blade rain by sending PhantomRainPayload frames from the client, then reads
 * the server-side result through BladeRain.raining, PhantomFlights.flyingBy and
 * SorceryService.spirit. Setup puts the shared host player in survival at a fixed spot, looking
 * straight up, holding the sigil focus. Each test opens the vein with SorceryService.open before
 * sending START and ticks the host so blades can launch. Teardown sends STOP before resetting the
 * vein, so a rain left running by a failed assertion is ended first.
 */
package com.ralvivio.v1.sorcery.blades;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.sorcery.blades.net.PhantomRainPayload;
import com.ralvivio.v1.sorcery.vein.SorceryService;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 43 (Phantom Blade Rain): the rain key's frames start a paid volley of blades and stop it. */
class BladeRainTest {
    private Host host;
    private ServerPlayer player;
    private SavedPlayer saved;

    @BeforeEach
    void focus() throws Exception {
        host = Host.get();
        player = host.player;
        saved = new SavedPlayer(player);
        saved.standAt(4100.5, 200, 0.5, 0.0F, -90.0F);
        player.setGameMode(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OukaItems.SIGIL_FOCUS));
    }

    @AfterEach
    void undo() {
        send(PhantomRainPayload.STOP);
        SorceryService.reset(player);
        saved.close();
    }

    private void send(byte kind) {
        // Each frame carries the current game time cast to int, plus the player's yaw and pitch,
        // so its tick falls inside the window that stale and future ticks are checked against.
        ClientPlayNetworking.send(new PhantomRainPayload(kind, (int) player.level().getGameTime(),
                player.getYRot(), player.getXRot()));
    }

    @Test
    void aStartFrameRainsPaidBladesUntilTheStopFrame() {
        // Rite tier 1 with 100 spirit and no sights opened; the spirit assertion below compares
        // against this 100.
        SorceryService.open(player, 1, 100, 0);
        send(PhantomRainPayload.START);
        assertTrue(BladeRain.raining(player));
        // Three ticks give the rain time to launch blades; the test only requires that at least
        // one is flying.
        for (int i = 0; i < 3; i++) {
            host.tick();
        }
        int flying = PhantomFlights.flyingBy(player.level(), player);
        assertTrue(flying > 0, "blades are in flight");
        assertTrue(SorceryService.spirit(player) < 100.0, "the blades were paid for");

        // STOP takes effect at once, with no tick between the send and the check.
        send(PhantomRainPayload.STOP);
        assertFalse(BladeRain.raining(player));
    }

    @Test
    void noFocusOrNoSpiritMeansNoRain() {
        SorceryService.open(player, 1, 100, 0);
        // The empty-hand case comes first, so the later START with the focus back in hand shows
        // that the frame itself was valid.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        send(PhantomRainPayload.START);
        assertFalse(BladeRain.raining(player), "without the focus the frame is ignored");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OukaItems.SIGIL_FOCUS));
        // One spirit is enough for START to be accepted but not enough to pay for a blade; two
        // ticks later the unpaid blade has ended the rain and none is flying.
        SorceryService.setSpirit(player, 1.0);
        send(PhantomRainPayload.START);
        assertTrue(BladeRain.raining(player));
        host.tick();
        host.tick();
        assertFalse(BladeRain.raining(player), "a blade that cannot be paid for ends the rain");
        assertEquals(0, PhantomFlights.flyingBy(player.level(), player));
    }
}
