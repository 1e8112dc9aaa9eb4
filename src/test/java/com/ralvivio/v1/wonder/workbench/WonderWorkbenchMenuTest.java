/*
 * Tests the workbench in a running game host, through the same paths a player uses. Each test
 * clears a site, places a bench and stands the host player facing its north side before clicking
 * it. The first test fills inventory slots with ingredients and sends a WorkbenchCraftPayload for
 * a gun, a round and a part. After each send it checks that the product is in the inventory and
 * that an ingredient is used up, so these checks expect the payload to be handled by then. The
 * second test focuses the search box with a click and checks that Escape still closes the screen.
 */
package com.ralvivio.v1.wonder.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.client.screen.WorkbenchScreen;
import com.ralvivio.v1.common.beacon.BeaconSite;
import com.ralvivio.v1.common.net.WorkbenchCraftPayload;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.firearm.server.GunService;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** Job 18: the workbench opens on right-click and crafts a gun, a round and a part from their shipped ouka:assembly recipes, paid from the inventory. */
class WonderWorkbenchMenuTest {

    @Test
    void workbenchCraftsAGunAmmoAndAPartFromTheirAssemblyRecipes() throws Exception {
        Host host = Host.get();
        BlockPos bench = placeBench(host.server.overworld(), 1700);
        // This recipe id must appear among the menu's entries, and it is also the one crafted
        // below.
        String recipe = "ouka:assembly_wonder_bittern";
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.SURVIVAL);
            // The half-block offsets centre the player in the bench's column two blocks north of
            // the bench's centre, at the bench's height, with yaw 0 facing south toward it.
            saved.standAt(1700.5, 100, 48.5, 0, 0);
            // An empty hand on the north face, the face turned toward the player, opens the menu.
            BeaconSite.click(host.player, bench, Direction.NORTH, ItemStack.EMPTY);
            WonderWorkbenchMenu menu = assertInstanceOf(WonderWorkbenchMenu.class, host.player.containerMenu);
            assertTrue(menu.entries().stream().anyMatch(entry -> entry.id().equals(recipe)), "recipe not offered");

            // Slots 17 to 20 receive the ingredients given for the gun recipe; the titanium check
            // later shows that all six ingots were spent.
            host.player.getInventory().setItem(17, new ItemStack(OukaItems.TITANIUM_INGOT, 6));
            host.player.getInventory().setItem(18, new ItemStack(OukaItems.COMPOSITE_PLATE, 2));
            host.player.getInventory().setItem(19, new ItemStack(OukaItems.ELECTRONIC_CIRCUIT, 3));
            host.player.getInventory().setItem(20, new ItemStack(OukaItems.OUKA_ALLOY_PLATE, 1));
            ClientPlayNetworking.send(new WorkbenchCraftPayload(bench, recipe));
            assertEquals(0, GunService.count(host.player.getInventory(), OukaItems.TITANIUM_INGOT), "titanium not paid");
            // The first entry of WONDER_GUNS is the gun this recipe is expected to make.
            assertEquals(1, GunService.count(host.player.getInventory(), OukaItems.WONDER_GUNS.get(0)), "no gun crafted");

            // Slots 21 to 23 are apart from the gun's slots, so the ammo's payment is checked on
            // its own.
            host.player.getInventory().setItem(21, new ItemStack(OukaItems.COPPER_PLATE, 2));
            host.player.getInventory().setItem(22, new ItemStack(Items.GUNPOWDER, 2));
            host.player.getInventory().setItem(23, new ItemStack(Items.IRON_NUGGET, 1));
            ClientPlayNetworking.send(new WorkbenchCraftPayload(bench, "ouka:assembly_wonder_ammo_light"));
            // One craft is expected to yield 24 rounds of the first WONDER_AMMO entry.
            assertEquals(24, GunService.count(host.player.getInventory(), OukaItems.WONDER_AMMO.get(0)), "no rounds crafted");
            assertEquals(0, GunService.count(host.player.getInventory(), Items.GUNPOWDER), "gunpowder not paid");

            // Slots 21 and 22 are overwritten with the part's ingredients.
            host.player.getInventory().setItem(21, new ItemStack(Items.IRON_INGOT, 2));
            host.player.getInventory().setItem(22, new ItemStack(Items.LEATHER, 1));
            ClientPlayNetworking.send(new WorkbenchCraftPayload(bench, "ouka:assembly_wonder_part_grip_rk6"));
            // The grip is looked up in the item registry by its id.
            Item grip = BuiltInRegistries.ITEM.getValue(Identifier.parse("ouka:wonder_part_grip_rk6"));
            assertEquals(1, GunService.count(host.player.getInventory(), grip), "no part crafted");
            assertEquals(0, GunService.count(host.player.getInventory(), Items.LEATHER), "leather not paid");
            host.player.closeContainer();
        }
    }

    @Test
    void escapeClosesTheWorkbenchWhileTheSearchHasFocus() throws Exception {
        Host host = Host.get();
        BlockPos bench = placeBench(host.server.overworld(), 1710);
        Minecraft client = Minecraft.getInstance();
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            saved.standAt(1710.5, 100, 48.5, 0, 0);
            BeaconSite.click(host.player, bench, Direction.NORTH, ItemStack.EMPTY);
            WorkbenchScreen screen = assertInstanceOf(WorkbenchScreen.class, client.gui.screen());
            EditBox search = (EditBox) screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
            // A left click two pixels inside the box's top-left corner lands on the box and gives
            // it focus.
            MouseButtonEvent left = new MouseButtonEvent(search.getX() + 2, search.getY() + 2, GLFW.GLFW_MOUSE_BUTTON_LEFT);
            client.mouseClicked(left);
            client.mouseReleased(left);
            assertTrue(search.isFocused(), "the click did not focus the search");
            // Escape is pressed and released while the search box is still focused.
            client.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE));
            client.keyReleased(new KeyEvent(GLFW.GLFW_KEY_ESCAPE));
            // A null screen means Escape closed the workbench instead of being taken by the search
            // box.
            assertNull(client.gui.screen(), "Escape with the search focused left the workbench open");
        } finally {
            // Runs even when an assertion fails, so the menu does not stay open for later tests.
            host.player.closeContainer();
        }
    }

    /** Clears a site around (x, 50) and places a workbench on its floor, at y 100. */
    private static BlockPos placeBench(ServerLevel level, int x) {
        BeaconSite.site(level, x, 50, 3);
        // The bench goes at y 100 and z 50, in the column cleared above.
        BlockPos bench = new BlockPos(x, 100, 50);
        level.setBlockAndUpdate(bench, OukaBlocks.WONDER_WORKBENCH.defaultBlockState());
        return bench;
    }
}
