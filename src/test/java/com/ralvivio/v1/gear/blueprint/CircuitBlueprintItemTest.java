/*
 * Records a blueprint with sneaking clicks and then builds from it, using the same ItemStack
 * across every click. The blueprint and the pending corner live as data components on that stack,
 * so they carry over from one click to the next. The first case records blocks A and B, gives the
 * player three heavy core blocks and places the copy with a plain click. It then counts the built
 * blocks in a window away from the source and checks what was paid. The second case uses the item
 * in the air twice and checks that each use removes one component in turn.
 */
package com.ralvivio.v1.gear.blueprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.beacon.BeaconSite;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 11: sneak-clicks record a blueprint, a right-click places it paid from the inventory, sneak-use cancels and clears. */
class CircuitBlueprintItemTest {

    /**
     * A and B are side by side on x, so a blueprint spanning them holds two blocks.
     */
    private static final BlockPos A = new BlockPos(1400, 100, 50);
    private static final BlockPos B = new BlockPos(1401, 100, 50);

    @Test
    void sneakClicksRecordAndARightClickPlacesTheBuildPayingFromInventory() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BeaconSite.site(level, 1400, 55, 8);
        level.setBlockAndUpdate(A, OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(B, OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState());
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.SURVIVAL);
            saved.standAt(1400.5, 100, 55.5, 0, 0);
            ItemStack paper = new ItemStack(OukaItems.CIRCUIT_BLUEPRINT);
            SavedPlayer.sneak(true);
            // These two sneak-clicks on A and then B record the span; the second case shows that
            // after A, B and A again the stack holds both a blueprint and a pending corner.
            BeaconSite.click(host.player, A, Direction.UP, paper);
            BeaconSite.click(host.player, B, Direction.UP, paper);
            SavedPlayer.sneak(false);
            // Slot 9 is the first main-inventory slot after the hotbar; with three blocks and two
            // spent, one should be left.
            host.player.getInventory().setItem(9, new ItemStack(OukaItems.HEAVY_CORE_BLOCK, 3));

            // The click lands on top of a block at y 99 near z 58, so the build goes to y 100
            // inside the window scanned below.
            BeaconSite.click(host.player, new BlockPos(1400, 99, 58), Direction.UP, paper);
            int built = 0;
            // The window covers x 1392..1408 and z 51..63 at y 100; it leaves out A and B at z 50,
            // so only placed blocks are counted.
            for (int x = 1392; x <= 1408; x++) {
                for (int z = 51; z <= 63; z++) {
                    built += level.getBlockState(new BlockPos(x, 100, z)).is(OukaBlocks.HEAVY_CORE_BLOCK) ? 1 : 0;
                }
            }
            assertEquals(2, built, "blocks placed from the blueprint");
            // Three given minus two placed leaves one in slot 9.
            assertEquals(1, host.player.getInventory().getItem(9).getCount(), "blocks paid");
        }
    }

    @Test
    void sneakUseInTheAirCancelsAPendingCornerThenClearsTheBlueprint() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        level.setBlockAndUpdate(A, OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(B, OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState());
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            saved.standAt(1400.5, 100, 55.5, 0, 0);
            ItemStack paper = new ItemStack(OukaItems.CIRCUIT_BLUEPRINT);
            SavedPlayer.sneak(true);
            BeaconSite.click(host.player, A, Direction.UP, paper);
            BeaconSite.click(host.player, B, Direction.UP, paper);
            // A third sneak-click on A starts a new corner while the recorded blueprint stays.
            BeaconSite.click(host.player, A, Direction.UP, paper);
            assertTrue(paper.has(OukaDataComponents.BLUEPRINT) && paper.has(OukaDataComponents.BLUEPRINT_CORNER));
            // useItem without a block target is the use-in-the-air path, and sneak is still held.
            host.player.gameMode.useItem(host.player, level, paper, InteractionHand.MAIN_HAND);
            assertFalse(paper.has(OukaDataComponents.BLUEPRINT_CORNER), "the corner was not cancelled");
            assertTrue(paper.has(OukaDataComponents.BLUEPRINT), "the first use clears only the corner");
            // With no corner pending, the second use clears the blueprint itself.
            host.player.gameMode.useItem(host.player, level, paper, InteractionHand.MAIN_HAND);
            assertFalse(paper.has(OukaDataComponents.BLUEPRINT), "the blueprint was not cleared");
        }
    }
}
