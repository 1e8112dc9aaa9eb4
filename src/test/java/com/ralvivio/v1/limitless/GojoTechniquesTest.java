/*
 * Tests Gojo's Limitless techniques by sending LimitlessActionPayload from the client as character
 * 1 and reading the server player's LimitlessState after each send. Before each test the player is
 * moved to a fixed spot, the LIMITLESS attachment is removed and a choose action is sent. After
 * each test, LimitlessMobEntity instances within 64 blocks are discarded, the attachment, helmet
 * and inventory are cleared, and the player goes back home. The tests cover Infinity's toggle and
 * cooldown, a single Lapse Blue charge paid at release, a Veil released during its cooldown,
 * Reversal Red striking an armor stand, and frames drawn while a maximum-output Hollow Purple nuke
 * exists.
 */
package com.ralvivio.v1.limitless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.limitless.entity.HollowPurpleEntity;
import com.ralvivio.v1.limitless.entity.LapseBlueEntity;
import com.ralvivio.v1.limitless.entity.LimitlessMobEntity;
import com.ralvivio.v1.limitless.entity.ReversalRedEntity;
import com.ralvivio.v1.limitless.net.LimitlessActionPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Job 40: Gojo's Infinity toggle, Lapse Blue charge, release, payment and cooldown, Reversal Red's strike, driven by the
 * keys' payload, and the frames that show a maximum-output Red's nuke.
 */
class GojoTechniquesTest {
    private ServerPlayer player;
    private Vec3 home;

    @BeforeEach
    void gojo() throws Exception {
        player = Host.get().player;
        // Home is saved before the move so that undo() can return the player there.
        home = player.position();
        player.teleportTo(3100.5, 100.0, 100.5);
        player.removeAttached(OukaAttachments.LIMITLESS);
        // Choosing again after the attachment is removed gives each test a freshly chosen
        // character 1.
        send(Limitless.ACTION_CHOOSE, 0);
    }

    @AfterEach
    void undo() {
        // Discards the Limitless entities left within 64 blocks of the player.
        for (LimitlessMobEntity e : player.level().getEntitiesOfClass(LimitlessMobEntity.class,
                player.getBoundingBox().inflate(64.0), e -> true)) {
            e.discard();
        }
        player.removeAttached(OukaAttachments.LIMITLESS);
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        player.getInventory().clearContent();
        player.teleportTo(home.x, home.y, home.z);
    }

    /**
     * Always sends as character 1 and returns the state read straight after the send.
     */
    private LimitlessState send(int action, int arg) {
        ClientPlayNetworking.send(new LimitlessActionPayload(1, action, arg));
        return Limitless.state(player);
    }

    @Test
    void infinityTogglesOnThenOffAndCoolsDown() {
        // With NO_ABILITY selected, the ability press toggles Infinity.
        send(Limitless.ACTION_ABILITY_SELECT, LimitlessState.NO_ABILITY);
        send(Limitless.ACTION_ABILITY_PRESS, 0);
        assertTrue(Infinity.isActive(player));
        LimitlessState off = send(Limitless.ACTION_ABILITY_PRESS, 0);
        assertFalse(Infinity.isActive(player));
        // The ready tick is the current game time plus COOLDOWN_TICKS; for example, at time 1000
        // with a 100-tick cooldown it reads 1100, so the assert also requires that no tick passes
        // between the press and this read.
        assertEquals(player.level().getGameTime() + Infinity.COOLDOWN_TICKS, off.timers().infinityReady());
        send(Limitless.ACTION_ABILITY_PRESS, 0);
        assertFalse(Infinity.isActive(player), "a press during the cooldown must not turn Infinity back on");
    }

    @Test
    void lapseBlueChargesOnceAndIsPaidAtRelease() {
        send(Limitless.ACTION_ABILITY_SELECT, LimitlessState.ABILITY_LAPSE_BLUE);
        send(Limitless.ACTION_ABILITY_PRESS, 0);
        LapseBlueEntity blue = Limitless.findChargingBlue(player);
        assertNotNull(blue);
        // Energy is still MAX_ENERGY after the press, so a charge costs nothing until it is
        // released.
        assertEquals(LimitlessState.MAX_ENERGY, Limitless.state(player).cursedEnergy(), "pressing must not pay");
        send(Limitless.ACTION_ABILITY_PRESS, 0);
        // A second press returns the same entity rather than starting a new Blue.
        assertSame(blue, Limitless.findChargingBlue(player), "one charge at a time");

        LimitlessState after = send(Limitless.ACTION_ABILITY_RELEASE, 0);
        assertTrue(blue.isReleased());
        // cost(false) is charged at release; the 1e-4 delta allows for the energy being a
        // floating-point value.
        assertEquals(LimitlessState.MAX_ENERGY - LapseBlueEntity.cost(false), after.cursedEnergy(), 1e-4);
        assertEquals(player.level().getGameTime() + LapseBlueEntity.COOLDOWN_TICKS, after.lapseBlueReadyTick());

        send(Limitless.ACTION_ABILITY_PRESS, 0);
        assertNull(Limitless.findChargingBlue(player), "no new charge during the cooldown");
        // act reports false when nothing is charging to release.
        assertFalse(Limitless.act(player, 1, Limitless.ACTION_ABILITY_RELEASE), "nothing is charging");
    }

    @Test
    void aVeilKeyReleasedDuringTheCooldownCostsNothing() {
        // The Veil is picked by technique index rather than by ability slot; USE with arg 1 and
        // arg 0 act as the key's press and release.
        send(Limitless.ACTION_SELECT, LimitlessTechniques.VEIL_INDEX);
        send(Limitless.ACTION_USE, 1);
        send(Limitless.ACTION_USE, 0);
        send(Limitless.ACTION_USE, 1);
        send(Limitless.ACTION_USE, 0);
        send(Limitless.ACTION_USE, 1);
        // Three press-and-release pairs: the first casts, the second turns the Veil off, and the
        // third falls in the cooldown; only one COST_CE is paid in total.
        LimitlessState after = send(Limitless.ACTION_USE, 0);
        assertEquals(LimitlessState.MAX_ENERGY - Veil.COST_CE, after.cursedEnergy(), 1e-4,
                "one Veil cast, turned off, then a release during the cooldown");
    }

    @Test
    void reversalRedStrikesATargetNineBlocksAhead() throws Exception {
        ServerLevel level = player.level();
        // Yaw and pitch 0 face south along +z, so a target placed at +9 z is straight ahead.
        player.connection.teleport(3100.5, 100.0, 100.5, 0.0F, 0.0F);
        send(Limitless.ACTION_ABILITY_SELECT, LimitlessState.ABILITY_REVERSAL_RED);
        send(Limitless.ACTION_ABILITY_PRESS, 0);
        ReversalRedEntity red = Limitless.findChargingRed(player);
        assertNotNull(red);
        ArmorStand target = new ArmorStand(EntityTypes.ARMOR_STAND, level);
        // Without gravity the stand stays at the Red's height instead of falling.
        target.setNoGravity(true);
        target.setPos(red.centre().add(0.0, 0.0, 9.0));
        level.addFreshEntity(target);
        try {
            send(Limitless.ACTION_ABILITY_RELEASE, 0);
            // Five server ticks for the released Red to travel the nine blocks and strike.
            for (int i = 0; i < 5; i++) {
                Host.get().tick();
            }
            assertTrue(target.getHealth() < target.getMaxHealth(), "Red passed the target without striking it");
        } finally {
            target.discard();
            red.discard();
        }
    }

    @Test
    void nukeFramesTurnImprovedTransparencyOnUntilItIsGone() throws Exception {
        Host host = Host.get();
        player.connection.teleport(3100.5, 100.0, 100.5, 0.0F, 0.0F);
        // With the maximum-output technique selected, the Blue-then-Red sequence below is expected
        // to produce a nuke-mode Hollow Purple.
        send(Limitless.ACTION_SELECT, LimitlessOutput.MAXIMUM_OUTPUT_TECHNIQUE);
        send(Limitless.ACTION_ABILITY_SELECT, LimitlessState.ABILITY_LAPSE_BLUE);
        send(Limitless.ACTION_ABILITY_PRESS, 0);
        send(Limitless.ACTION_ABILITY_SELECT, LimitlessState.ABILITY_REVERSAL_RED);
        send(Limitless.ACTION_ABILITY_PRESS, 0);
        send(Limitless.ACTION_ABILITY_RELEASE, 0);
        host.tick();
        SubmitNodeStorage frame = host.minecraft.renderFrame();
        // getFirst throws on an empty list, so the test fails here if no nuke-mode Hollow Purple
        // is within 64 blocks on the client level.
        HollowPurpleEntity nuke = host.minecraft.level.getEntitiesOfClass(HollowPurpleEntity.class,
                player.getBoundingBox().inflate(64.0), HollowPurpleEntity::isNukeMode).getFirst();
        assertTrue(host.minecraft.gameRenderer.gameRenderState().levelRenderState.improvedTransparency,
                "the nuke's frame must draw translucency through the OIT path");
        assertTrue(frame.nodes().stream().anyMatch(n -> n.kind().equals("custom_geometry")
                && (n.type() == OukaRenderTypes.HOLLOW_NUKE_DATA || n.type() == OukaRenderTypes.HOLLOW_NUKE_DATA_ADD)),
                "no nuke sphere submitted: " + frame.nodes());
        // Ticks up to NUKE_DISCARD_TICK + 1 times, because i runs from 0 to that tick inclusive,
        // and stops early once the nuke is removed.
        for (int i = 0; i <= HollowPurpleEntity.NUKE_DISCARD_TICK && !nuke.isRemoved(); i++) {
            host.tick();
        }
        assertTrue(nuke.isRemoved(), "the nuke has burnt out");
        // A fresh frame after the removal must have improvedTransparency off again.
        host.minecraft.renderFrame();
        assertFalse(host.minecraft.gameRenderer.gameRenderState().levelRenderState.improvedTransparency,
                "the frame after the nuke is back to the setting");
    }
}
