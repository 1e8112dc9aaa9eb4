package com.ralvivio.v1.gear.blueprint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.beacon.BeaconSite;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 11: a recorded blueprint is placed by a right-click, paid for from the player's inventory. */
class CircuitBlueprintItemTest {

    @Test
    void rightClickPlacesRecordedBuildPayingFromInventory() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BeaconSite.site(level, 1400, 55, 8);
        level.setBlockAndUpdate(new BlockPos(1400, 100, 50), OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(1401, 100, 50), OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState());
        // Recording is a sneak-click in game; the stand-in player cannot sneak, so the recorder is asked directly.
        Blueprint recorded = BlueprintRecorder.record(level, new BlockPos(1400, 100, 50), new BlockPos(1401, 100, 50),
                Direction.SOUTH).orElseThrow().blueprint();
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.SURVIVAL);
            host.player.snapTo(1400.5, 100, 55.5, 0, 0);
            ItemStack paper = new ItemStack(OukaItems.CIRCUIT_BLUEPRINT);
            paper.set(OukaDataComponents.BLUEPRINT, recorded);
            host.player.getInventory().setItem(9, new ItemStack(OukaItems.HEAVY_CORE_BLOCK, 3));

            BeaconSite.click(host.player, new BlockPos(1400, 99, 58), Direction.UP, paper);
            int built = 0;
            for (int x = 1392; x <= 1408; x++) {
                for (int z = 51; z <= 63; z++) {
                    built += level.getBlockState(new BlockPos(x, 100, z)).is(OukaBlocks.HEAVY_CORE_BLOCK) ? 1 : 0;
                }
            }
            assertEquals(2, built, "blocks placed from the blueprint");
            assertEquals(1, host.player.getInventory().getItem(9).getCount(), "blocks paid");
        }
    }
}
