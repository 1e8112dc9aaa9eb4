/*
 * Puts an OUKA beacon entry straight into the level's BeaconLedger, with the speed channel at 2
 * and its pedestal structure marked, stands the player near it and ticks the server for one
 * AuraEngine.PERIOD. It then expects a speed attribute modifier, the blessing effect and lowered
 * durability on the ledger entry. Removing the entry and ticking another period must clear the
 * modifier again. SavedPlayer puts the player back when it closes.
 */
package com.ralvivio.v1.common.aura;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.beacon.BeaconLedger;
import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.component.BeaconKind;
import com.ralvivio.v1.common.component.BeaconTuningComponent;
import com.ralvivio.v1.common.registry.OukaEffects;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 7: every 20 server ticks an active beacon's aura reaches the players in range and wears the beacon. */
class AuraEngineTest {

    @Test
    void activeBeaconBuffsPlayerInRangeAndWears() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        // The player stands 5.5 blocks south of the centre and one block below it, so the aura's
        // range must reach that offset.
        BlockPos centre = new BlockPos(1200, 101, 50);
        BeaconLedger ledger = BeaconLedger.get(level);
        // The maximum is read before the polls so the wear check has a fixed value to compare
        // against.
        int full = BeaconKind.OUKA.maxDurability();
        BeaconTuningComponent tuning = BeaconTuningComponent.off(BeaconKind.OUKA)
                .withLevel(AuraChannel.SPEED, 2.0f).withStructure(true, BeaconTuningComponent.PEDESTAL_BLOCKS);
        AttributeInstance speed = host.player.getAttribute(Attributes.MOVEMENT_SPEED);
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            saved.standAt(1200.5, 100, 55.5, 0, 0);
            ledger.put(new BeaconLedger.Entry(centre, tuning, Optional.empty()));
            // Ticking a whole PERIOD lets at least one 20-tick poll fall inside the loop.
            for (int i = 0; i < AuraEngine.PERIOD; i++) {
                host.tick();
            }
            assertNotNull(speed.getModifier(OukaMod.id("aura_speed")), "no speed aura after a poll");
            assertTrue(host.player.hasEffect(OukaEffects.OUKA_BLESSING), "no blessing");
            assertTrue(ledger.at(centre).orElseThrow().tuning().durability() < full, "the beacon took no wear");
        } finally {
            ledger.remove(centre);
            for (int i = 0; i < AuraEngine.PERIOD; i++) {
                host.tick();
            }
        }
        // Checked after the finally block: the modifier must go once a poll finds no beacon for
        // it.
        assertNull(speed.getModifier(OukaMod.id("aura_speed")), "the aura outlived its beacon");
    }
}
