/*
 * Checks that SightModePayload presses move Sights.mode through the sights whose bits were passed
 * to SorceryService.open, in the order STILLNESS, KEEN, then back to NONE. press sends one payload
 * stamped with the current game time plus an offset, then reads the mode back at once, so no tick
 * is needed between a press and its check. Teardown reopens both sights and presses until the mode
 * is NONE before resetting the vein and returning the player's original stack.
 */
package com.ralvivio.v1.sorcery.sight;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.sorcery.sight.net.SightModePayload;
import com.ralvivio.v1.sorcery.vein.SorceryService;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 43 (sight modes): the sight key's payload cycles through the sights the vein has opened. */
class SightModeTest {
    private ServerPlayer player;
    private ItemStack held;

    @BeforeEach
    void lens() throws Exception {
        player = Host.get().player;
        // The previous main-hand stack is kept here so teardown can hand it back.
        held = player.getItemInHand(InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OukaItems.SIGHT_LENS));
    }

    @AfterEach
    void undo() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OukaItems.SIGHT_LENS));
        SorceryService.open(player, 1, 100, Sight.STILLNESS.bit() | Sight.KEEN.bit());
        // With both sights open, any mode reaches NONE in at most three presses: NONE to STILLNESS
        // to KEEN to NONE.
        for (int i = 0; i < 3 && Sights.mode(player) != Sight.NONE; i++) {
            press(0);
        }
        SorceryService.reset(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
    }

    private Sight press(long offset) {
        // offset shifts the stamped tick away from the current game time; a tick more than
        // CLIENT_TICK_PAST behind or CLIENT_TICK_FUTURE ahead is dropped, as the second test
        // shows.
        ClientPlayNetworking.send(new SightModePayload((int) (player.level().getGameTime() + offset)));
        return Sights.mode(player);
    }

    @Test
    void pressesCycleThroughTheOpenedSights() {
        SorceryService.open(player, 1, 100, Sight.STILLNESS.bit() | Sight.KEEN.bit());
        assertEquals(Sight.STILLNESS, press(0));
        assertEquals(Sight.KEEN, press(0));
        assertEquals(Sight.NONE, press(0));
    }

    @Test
    void unopenedSightsAreSkippedAndBadRequestsIgnored() {
        SorceryService.open(player, 1, 100, Sight.KEEN.bit());
        // Each request is exactly one tick beyond its bound, so the limits themselves are what is
        // being tested.
        assertEquals(Sight.NONE, press(-SorceryService.CLIENT_TICK_PAST - 1), "a stale tick is ignored");
        assertEquals(Sight.NONE, press(SorceryService.CLIENT_TICK_FUTURE + 1), "a future tick is ignored");
        assertEquals(Sight.KEEN, press(0), "stillness is not opened, so it is skipped");

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(Sight.KEEN, press(0), "without the lens or focus nothing changes");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OukaItems.SIGHT_LENS));

        // A last argument of 0 opens no sights, leaving nothing to cycle to.
        SorceryService.open(player, 1, 100, 0);
        assertEquals(Sight.KEEN, press(0), "a vein with no sights opened keeps the mode");
    }
}
