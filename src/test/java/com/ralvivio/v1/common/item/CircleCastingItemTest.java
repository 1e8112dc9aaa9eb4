/*
 * Follows the caster item from the selector to the shot. The first test sends a
 * CasterSelectPayload through client networking and expects the chosen CircleProjectileComponent
 * on the main-hand caster, then a right-click to spawn exactly one CircleProjectileEntity carrying
 * that data and to start the item's cooldown. The second test sneaks and expects the selector
 * screen with no projectile and no cooldown. The third reads the caster's data directly and
 * expects a mode the caster does not admit to be replaced by its default mode while the colour
 * index is kept.
 */
package com.ralvivio.v1.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.client.screen.CasterSelectScreen;
import com.ralvivio.v1.common.component.CircleProjectileComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.component.TrajectoryMode;
import com.ralvivio.v1.common.net.CasterSelectPayload;
import com.ralvivio.v1.common.projectile.CircleProjectileEntity;
import com.ralvivio.v1.common.registry.OukaItems;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 8: the selector's choice reaches the held caster, and a right-click fires a circle with it; a sneaking one opens the selector. */
class CircleCastingItemTest {

    @Test
    void selectedDataReachesCasterAndRightClickFiresIt() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            saved.standAt(1250.5, 150, 50.5, 0, 0);
            ItemStack caster = new ItemStack(OukaItems.OUKA_CASTER);
            host.player.getInventory().setSelectedItem(caster);
            CircleProjectileComponent chosen = new CircleProjectileComponent(3, 1.5f, 4.0f, TrajectoryMode.SPIRAL);
            ClientPlayNetworking.send(new CasterSelectPayload(InteractionHand.MAIN_HAND, chosen));
            assertEquals(chosen, host.player.getMainHandItem().get(OukaDataComponents.CIRCLE_PROJECTILE_DATA));

            // The use is made with the hand's current stack, which carries the selected data.
            host.player.gameMode.useItem(host.player, level, host.player.getMainHandItem(), InteractionHand.MAIN_HAND);
            // The search runs right after the click with no tick in between, so the shot is still
            // within 4 blocks of the player.
            List<CircleProjectileEntity> shots = level.getEntitiesOfClass(CircleProjectileEntity.class,
                    new AABB(host.player.blockPosition()).inflate(4));
            assertEquals(1, shots.size());
            CircleProjectileComponent fired = shots.get(0).data();
            // Shots are discarded before the comparison so no live circle is left if it fails.
            shots.forEach(CircleProjectileEntity::discard);
            assertEquals(chosen, fired);
            assertTrue(host.player.getCooldowns().isOnCooldown(host.player.getMainHandItem()), "no cooldown");
        }
    }

    @Test
    void sneakingRightClickOpensTheSelectorAndCastsNothing() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            // Ten blocks along z from the first test's spot, outside the 8-block search below.
            saved.standAt(1250.5, 150, 60.5, 0, 0);
            ItemStack caster = new ItemStack(OukaItems.OUKA_CASTER);
            host.player.getInventory().setSelectedItem(caster);
            SavedPlayer.sneak(true);
            host.player.gameMode.useItem(host.player, level, caster, InteractionHand.MAIN_HAND);
            // The selector opens on the client; it is closed at once so later tests start with no
            // screen.
            assertInstanceOf(CasterSelectScreen.class, host.minecraft.gui.screen());
            host.minecraft.setScreen(null);
            assertEquals(0, level.getEntitiesOfClass(CircleProjectileEntity.class,
                    new AABB(host.player.blockPosition()).inflate(8)).size());
            assertFalse(host.player.getCooldowns().isOnCooldown(caster));
        }
    }

    @Test
    void modeTheCasterDoesNotAdmitFallsBackToItsDefault() {
        ItemStack caster = new ItemStack(OukaItems.OUKA_CASTER);
        caster.set(OukaDataComponents.CIRCLE_PROJECTILE_DATA,
                new CircleProjectileComponent(3, 1.5f, 4.0f, TrajectoryMode.ORBITAL_GUARD));
        // data(stack) reads the component through the caster's own rules, which is where a mode it
        // does not admit is replaced.
        CircleProjectileComponent data = OukaItems.OUKA_CASTER.data(caster);
        // ORBITAL_GUARD is refused, so the mode becomes the default one while colour index 3 is
        // kept.
        assertEquals(OukaItems.OUKA_CASTER.defaultData().mode(), data.mode());
        assertEquals(3, data.colorIndex());
    }
}
