package com.ralvivio.v1.wonder.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.beacon.BeaconSite;
import com.ralvivio.v1.common.net.WorkbenchCraftPayload;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.firearm.server.GunService;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 18: the workbench opens on right-click and crafts a gun from its ouka:assembly recipe, paid from the inventory. */
class WonderWorkbenchMenuTest {

    @Test
    void workbenchCraftsAGunFromItsAssemblyRecipe() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BeaconSite.site(level, 1700, 50, 3);
        BlockPos bench = new BlockPos(1700, 100, 50);
        level.setBlockAndUpdate(bench, OukaBlocks.WONDER_WORKBENCH.defaultBlockState());
        String recipe = "ouka:assembly_wonder_bittern";
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.SURVIVAL);
            host.player.snapTo(1700.5, 100, 48.5, 0, 0);
            BeaconSite.click(host.player, bench, Direction.NORTH, ItemStack.EMPTY);
            WonderWorkbenchMenu menu = assertInstanceOf(WonderWorkbenchMenu.class, host.player.containerMenu);
            assertTrue(menu.entries().stream().anyMatch(entry -> entry.id().equals(recipe)), "recipe not offered");

            host.player.getInventory().setItem(20, new ItemStack(OukaItems.IRON_PLATE, 4));
            ClientPlayNetworking.send(new WorkbenchCraftPayload(bench, recipe));
            assertEquals(0, GunService.count(host.player.getInventory(), OukaItems.IRON_PLATE), "plates not paid");
            assertEquals(1, GunService.count(host.player.getInventory(), OukaItems.WONDER_GUNS.get(0)), "no gun crafted");
            host.player.closeContainer();
        }
    }
}
