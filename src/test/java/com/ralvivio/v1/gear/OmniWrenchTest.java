package com.ralvivio.v1.gear;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.beacon.BeaconSite;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.conveyor.ConveyorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 10: right-clicking a reversible machine with the Omni Wrench turns it round. */
class OmniWrenchTest {

    @Test
    void wrenchReversesAConveyor() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BeaconSite.site(level, 1350, 50, 2);
        BlockPos belt = new BlockPos(1350, 100, 50);
        level.setBlockAndUpdate(belt, OukaBlocks.CONVEYOR.defaultBlockState().setValue(ConveyorBlock.FACING, Direction.NORTH));
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.SURVIVAL);
            host.player.snapTo(1350.5, 100, 47.5, 0, 0);
            BeaconSite.click(host.player, belt, Direction.UP, new ItemStack(OukaItems.OMNI_WRENCH));
            assertEquals(Direction.SOUTH, level.getBlockState(belt).getValue(ConveyorBlock.FACING));
        }
    }
}
