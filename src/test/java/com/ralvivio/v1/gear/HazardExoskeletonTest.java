package com.ralvivio.v1.gear;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 10: the full Hazard Exoskeleton set gives the mining bonus on the server tick, and loses it when broken up. */
class HazardExoskeletonTest {

    @Test
    void fullSetGivesMiningBonusUntilAPieceComesOff() throws Exception {
        Host host = Host.get();
        ServerPlayer player = host.player;
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        ItemStack[] before = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            before[i] = player.getItemBySlot(slots[i]).copy();
        }
        AttributeInstance speed = player.getAttribute(Attributes.BLOCK_BREAK_SPEED);
        try {
            player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(OukaItems.HAZARD_EXOSKELETON_HELMET));
            player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(OukaItems.HAZARD_EXOSKELETON_CHESTPLATE));
            player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(OukaItems.HAZARD_EXOSKELETON_LEGGINGS));
            player.setItemSlot(EquipmentSlot.FEET, new ItemStack(OukaItems.HAZARD_EXOSKELETON_BOOTS));
            host.tick();
            assertTrue(speed.hasModifier(HazardExoskeleton.MINING), "no mining bonus with the full set");

            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            host.tick();
            assertFalse(speed.hasModifier(HazardExoskeleton.MINING), "bonus kept without the helmet");
        } finally {
            for (int i = 0; i < slots.length; i++) {
                player.setItemSlot(slots[i], before[i]);
            }
            host.tick();
        }
    }
}
