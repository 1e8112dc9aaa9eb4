/*
 * Checks the Hazard Exoskeleton set bonus on a real server player. The test saves copies of the
 * four worn items, the game mode and the health, and restores them in the finally block. It then
 * ticks once so the server reapplies whatever was worn before. Damage is measured through the
 * helper lost, which waits out the previous hit's invulnerability and hurts a full-health player
 * for 8. Each armour effect is therefore read as a plain difference in health.
 */
package com.ralvivio.v1.gear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaItems;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Job 10: the full Hazard Exoskeleton set shields from lightning, eases falls by a quarter and gives the mining bonus
 * on the server tick, and loses it when broken up.
 */
class HazardExoskeletonTest {

    @Test
    void fullSetShieldsEasesAndGivesMiningBonusUntilAPieceComesOff() throws Exception {
        Host host = Host.get();
        ServerPlayer player = host.player;
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        ItemStack[] before = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            // A copy keeps a snapshot that later edits to the slot cannot change.
            before[i] = player.getItemBySlot(slots[i]).copy();
        }
        // The instance is fetched once and read after each tick; the MINING modifier on it is how
        // the bonus shows.
        AttributeInstance speed = player.getAttribute(Attributes.BLOCK_BREAK_SPEED);
        GameType mode = player.getGameMode();
        float health = player.getHealth();
        try {
            player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(OukaItems.HAZARD_EXOSKELETON_HELMET));
            player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(OukaItems.HAZARD_EXOSKELETON_CHESTPLATE));
            player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(OukaItems.HAZARD_EXOSKELETON_LEGGINGS));
            player.setItemSlot(EquipmentSlot.FEET, new ItemStack(OukaItems.HAZARD_EXOSKELETON_BOOTS));
            // The bonus is applied on a server tick, so it is only checked after this tick.
            host.tick();
            assertTrue(speed.hasModifier(HazardExoskeleton.MINING), "no mining bonus with the full set");
            // Creative players take no damage, so survival mode is needed for hits to lower
            // health.
            player.setGameMode(GameType.SURVIVAL);
            assertEquals(0.0F, lost(host, DamageTypes.LIGHTNING_BOLT), "lightning goes through the set");
            // Generic damage through the same armour is the baseline, so the armour's own
            // reduction cancels out; for example, if 8 generic costs 5 health, then 8 fall must
            // cost 3.75, within 1e-4.
            assertEquals(0.75F * lost(host, DamageTypes.GENERIC), lost(host, DamageTypes.FALL), 1e-4F);

            // Taking off just the helmet breaks the full set.
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            host.tick();
            assertFalse(speed.hasModifier(HazardExoskeleton.MINING), "bonus kept without the helmet");
        } finally {
            player.setGameMode(mode);
            player.setHealth(health);
            for (int i = 0; i < slots.length; i++) {
                player.setItemSlot(slots[i], before[i]);
            }
            host.tick();
        }
    }

    /** Health the player loses to 8 damage of the type, once past the last hit's invulnerable window. */
    private static float lost(Host host, ResourceKey<DamageType> type) {
        ServerPlayer player = host.player;
        // Twenty ticks let the previous hit's invulnerable window run out; a hit inside that
        // window would not count in full.
        for (int i = 0; i < 20; i++) {
            host.tick();
        }
        // Resetting to full health first means the difference is exactly the health this one hit
        // took.
        player.setHealth(player.getMaxHealth());
        player.hurtServer(player.level(), player.level().damageSources().source(type), 8.0F);
        return player.getMaxHealth() - player.getHealth();
    }
}
