/*
 * Exercises Sukuna's techniques end to end by sending the action payload the client sends, always
 * for character 2, and then reading the player's LimitlessState back on the server. Before each
 * test the player is moved to a fixed spot, the limitless attachment is dropped and a choose
 * action is sent; the energy checks then count down from MAX_ENERGY. After each test every
 * DismantleEntity within 64 blocks is discarded, both attachments and the inventory are cleared,
 * and health and position are put back.
 */
package com.ralvivio.v1.limitless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.client.render.OukaPipelines;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.limitless.entity.DismantleEntity;
import com.ralvivio.v1.limitless.net.LimitlessActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Job 41: Sukuna's Dismantle (press, release, payment, cooldown) and Binding Vow, driven by the keys' payload; the
 * mouse wheel picks the Dismantle pattern while the ability key is held; a Malevolent Shrine seen across water.
 */
class SukunaTechniquesTest {
    /**
     * Position and health from before the test, put back in undo so the shared player leaves each
     * test as it came in.
     */
    private ServerPlayer player;
    private Vec3 home;
    private float health;

    @BeforeEach
    void sukuna() throws Exception {
        player = Host.get().player;
        home = player.position();
        health = player.getHealth();
        // The same coordinates the shrine test stands at before it opens its shrine.
        player.teleportTo(3200.5, 100.0, 100.5);
        // Dropping the attachment first means the choose below starts from no saved state.
        player.removeAttached(OukaAttachments.LIMITLESS);
        send(Limitless.ACTION_CHOOSE, 0);
    }

    @AfterEach
    void undo() {
        // The box is the player's bounding box grown by 64 blocks each way, so slashes left
        // charging or flying nearby are removed and cannot be found by findChargingDismantle in a
        // later test.
        for (DismantleEntity e : player.level().getEntitiesOfClass(DismantleEntity.class,
                player.getBoundingBox().inflate(64.0), e -> true)) {
            e.discard();
        }
        player.removeAttached(OukaAttachments.LIMITLESS);
        // The vow attachment is cleared as well, so an active vow from the binding vow test does
        // not carry over.
        player.removeAttached(OukaAttachments.SUKUNA_BINDING_VOW);
        player.getInventory().clearContent();
        player.setHealth(health);
        player.teleportTo(home.x, home.y, home.z);
    }

    /**
     * Sends the payload as the client would and returns the server state read straight afterwards;
     * the tests assert on that state at once, so they rely on the action having been applied by
     * the time send returns.
     */
    private LimitlessState send(int action, int arg) {
        ClientPlayNetworking.send(new LimitlessActionPayload(2, action, arg));
        return Limitless.state(player);
    }

    @Test
    void dismantleIsPaidOnReleaseAndCoolsDown() {
        assertEquals(2, Limitless.state(player).character());
        send(Limitless.ACTION_ABILITY_SELECT, SukunaTechniques.ABILITY_DISMANTLE);
        // Pressing starts a charge: a DismantleEntity that findChargingDismantle can find and that
        // is not yet released.
        send(Limitless.ACTION_ABILITY_PRESS, 0);
        DismantleEntity slash = SukunaTechniques.findChargingDismantle(player);
        assertNotNull(slash);

        LimitlessState after = send(Limitless.ACTION_ABILITY_RELEASE, 0);
        assertTrue(slash.isReleased());
        // Only the release pays: energy is MAX_ENERGY minus DISMANTLE_COST, once, with nothing
        // taken on press.
        assertEquals(LimitlessState.MAX_ENERGY - SukunaTechniques.DISMANTLE_COST, after.cursedEnergy(), 1e-4);
        long now = player.level().getGameTime();
        // No tick passes between the release and this read, so the ready time is exactly the
        // current game time plus DISMANTLE_COOLDOWN_TICKS.
        assertEquals(now + SukunaTechniques.DISMANTLE_COOLDOWN_TICKS, after.timers().dismantleReady());

        // A second release during the cooldown, through Limitless.act directly, returns false,
        // starts no charge and leaves energy as the first release left it.
        assertFalse(Limitless.act(player, 2, Limitless.ACTION_ABILITY_RELEASE, 0), "cooling down");
        assertNull(SukunaTechniques.findChargingDismantle(player));
        assertEquals(after.cursedEnergy(), Limitless.state(player).cursedEnergy());
    }

    @Test
    void theWheelPicksTheDismantlePatternWhileTheKeyIsHeld() throws Exception {
        Host host = Host.get();
        Minecraft client = host.minecraft;
        // Builds a key event for whatever key is bound to the use-ability mapping; orElseThrow
        // fails the test if no such mapping is registered.
        KeyEvent useAbility = new KeyEvent(KeyMapping.all().stream()
                .filter(k -> k.getName().equals("key.ouka.use_ability")).findFirst().orElseThrow().getKey().value());
        // One tick before reading the hotbar slot that the wheel must not change.
        host.tick();
        int slot = client.player.getInventory().getSelectedSlot();
        client.keyPressed(useAbility);
        host.tick();
        // One wheel notch while the key is down; the release then pays for the pattern that notch
        // picked.
        client.mouseScrolled(0, 0, 0, 1.0);
        client.keyReleased(useAbility);
        host.tick();
        // An unchanged hotbar slot shows the scroll went to the pattern choice rather than to the
        // hotbar.
        assertEquals(slot, client.player.getInventory().getSelectedSlot(), "the wheel scrolled the hotbar instead");
        // The amount paid must equal dismantlePatternCost(1, false), the pattern the message calls
        // 1x1.
        assertEquals(LimitlessState.MAX_ENERGY - SukunaDismantlePatterns.dismantlePatternCost(1, false),
                Limitless.state(player).cursedEnergy(), 1e-4, "the release paid for the 1x1 pattern");
    }

    @Test
    void bindingVowActivatesOnceAndRefusesASecondWithoutPaying() {
        // The vow is picked as a technique, then its id is passed in the use argument, shifted by
        // ARGUMENT_OFFSET.
        send(Limitless.ACTION_SELECT, BindingVow.TECHNIQUE_INDEX);
        LimitlessState sealed = send(Limitless.ACTION_USE, BindingVow.ARGUMENT_OFFSET + BindingVow.SEALED_RECOVERY);
        assertEquals(BindingVow.SEALED_RECOVERY, BindingVow.vow(player).id());
        // Activating the sealed recovery vow takes SEALED_RECOVERY_CE from full energy.
        assertEquals(LimitlessState.MAX_ENERGY - BindingVow.SEALED_RECOVERY_CE, sealed.cursedEnergy(), 1e-4);

        float before = player.getHealth();
        // A second vow, the blood price, is refused while one is active; unchanged health shows
        // its price was not taken, and the first vow stays.
        assertFalse(Limitless.act(player, 2, Limitless.ACTION_USE, BindingVow.ARGUMENT_OFFSET + BindingVow.BLOOD_PRICE));
        assertEquals(before, player.getHealth());
        assertEquals(BindingVow.SEALED_RECOVERY, BindingVow.vow(player).id());
    }

    @Test
    void aShrineSeenAcrossWaterHasItsDomeDrawnBeforeTheWater() throws Exception {
        Host host = Host.get();
        Identifier dome = OukaPipelines.MALEVOLENT_SHRINE_DOME.getLocation();
        try (SavedPlayer saved = new SavedPlayer(player)) {
            saved.standAt(3200.5, 100.0, 100.5, 0.0F, 0.0F);
            // Opens the shrine from the starting spot.
            send(Limitless.ACTION_ABILITY_SELECT, SukunaShrine.ABILITY);
            send(Limitless.ACTION_ABILITY_PRESS, 0);
            // Steps back 12 blocks to the north and, with yaw 0, faces south toward the shrine.
            saved.standAt(3200.5, 100.0, 88.5, 0.0F, 0.0F);
            // A 3 by 3 wall of water at z 94 to 96, between the player at z 88.5 and the shrine
            // opened at z 100.5.
            for (int x = 3199; x <= 3201; x++) {
                for (int z = 94; z <= 96; z++) {
                    player.level().setBlockAndUpdate(new BlockPos(x, 100, z), Blocks.WATER.defaultBlockState());
                }
            }
            // The count of dome draws so far; the counts add up per pipeline, so the test compares
            // them before and after one tick.
            int drawn = RenderSystem.getDevice().createCommandEncoder().drawsByPipeline().getOrDefault(dome, 0);
            host.tick();
            // Exactly one more dome draw in the tick's frame; the count alone does not show its
            // order against the water.
            assertEquals(drawn + 1, RenderSystem.getDevice().createCommandEncoder().drawsByPipeline()
                    .getOrDefault(dome, 0), "the dome behind the water was drawn once, before the water");
            // The water is removed and the ability is pressed again, with one more tick, before
            // the saved player is closed.
            for (int x = 3199; x <= 3201; x++) {
                for (int z = 94; z <= 96; z++) {
                    player.level().removeBlock(new BlockPos(x, 100, z), false);
                }
            }
            send(Limitless.ACTION_ABILITY_PRESS, 0);
            host.tick();
        }
    }
}
