/*
 * Sends a mount request over the client networking path and checks the result as soon as send
 * returns. The sight part is found by its item id, LoadedGuns.hold puts a gun in the player's
 * hand, and a single sight item goes into inventory slot 20. The gun's mods must then hold the
 * sight in the optic socket, and no such item may remain in the inventory.
 */
package com.ralvivio.v1.wonder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.firearm.OukaWeaponComponents;
import com.ralvivio.v1.firearm.Socket;
import com.ralvivio.v1.firearm.net.GunMountPayload;
import com.ralvivio.v1.firearm.server.GunService;
import com.ralvivio.v1.firearm.server.LoadedGuns;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 17: a mount request from the client fits a carried part into the held gun's socket. */
class WonderMountingTest {

    @Test
    void mountRequestFitsACarriedPart() throws Exception {
        Host host = Host.get();
        ServerPlayer player = host.player;
        Identifier sight = WonderFit.partItemId("sight_t1");
        Item part = BuiltInRegistries.ITEM.getValue(sight);
        try (SavedPlayer saved = new SavedPlayer(player)) {
            player.setGameMode(GameType.SURVIVAL);
            ItemStack gun = LoadedGuns.hold(player, 0, false);
            // Slot 20 lies outside the hotbar, slots 0 to 8, so the part is carried but not held.
            player.getInventory().setItem(20, new ItemStack(part));
            // Both values fit in a byte: the selected slot is a hotbar index from 0 to 8, and
            // OPTIC is an enum ordinal.
            byte slot = (byte) player.getInventory().getSelectedSlot();
            byte optic = (byte) Socket.OPTIC.ordinal();

            ClientPlayNetworking.send(new GunMountPayload(slot, optic, sight.toString()));
            assertEquals(sight, gun.get(OukaWeaponComponents.GUN_MODS).mounted().get(Socket.OPTIC));
            assertEquals(0, GunService.count(player.getInventory(), part), "the part was not taken");
        }
    }
}
