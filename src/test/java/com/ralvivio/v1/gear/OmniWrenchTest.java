/*
 * Tests the Omni Wrench and the demolition laser on a conveyor, using clicks through
 * BeaconSite.click from a survival player. Each case sets up the site near x 1350 and z 50 and
 * places its own belt at a different z. A plain wrench click must turn the belt from north to
 * south. A sneaking click must set SEALED and leave the facing alone. The laser case starts using
 * the item with one click, then ticks up to the charge time and checks that the belt survives
 * until the charge is full and is gone just after.
 */
package com.ralvivio.v1.gear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

/** Job 10: the Omni Wrench turns a machine round, or configures it when sneaking; the laser dismantles one held on it. */
class OmniWrenchTest {

    @Test
    void wrenchReversesAConveyor() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BeaconSite.site(level, 1350, 50, 2);
        // The belts sit at z 50, 52 and 48, so each case works on its own block.
        BlockPos belt = new BlockPos(1350, 100, 50);
        level.setBlockAndUpdate(belt, OukaBlocks.CONVEYOR.defaultBlockState().setValue(ConveyorBlock.FACING, Direction.NORTH));
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.SURVIVAL);
            // The player stands 2.5 blocks north of the belt, within reach of its top.
            saved.standAt(1350.5, 100, 47.5, 0, 0);
            BeaconSite.click(host.player, belt, Direction.UP, new ItemStack(OukaItems.OMNI_WRENCH));
            // North turned round gives south.
            assertEquals(Direction.SOUTH, level.getBlockState(belt).getValue(ConveyorBlock.FACING));
        }
    }

    @Test
    void sneakingWithTheWrenchConfiguresTheConveyorInsteadOfReversingIt() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BeaconSite.site(level, 1350, 50, 2);
        BlockPos belt = new BlockPos(1350, 100, 52);
        level.setBlockAndUpdate(belt, OukaBlocks.CONVEYOR.defaultBlockState().setValue(ConveyorBlock.FACING, Direction.NORTH));
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.SURVIVAL);
            saved.standAt(1350.5, 100, 49.5, 0, 0);
            // Sneak is pressed before the click so the wrench takes its configure path.
            SavedPlayer.sneak(true);
            BeaconSite.click(host.player, belt, Direction.UP, new ItemStack(OukaItems.OMNI_WRENCH));
            assertTrue(level.getBlockState(belt).getValue(ConveyorBlock.SEALED), "the belt was not sealed");
            // An unchanged facing shows that the sneaking click did not also reverse the belt.
            assertEquals(Direction.NORTH, level.getBlockState(belt).getValue(ConveyorBlock.FACING));
        }
    }

    @Test
    void holdingTheLaserOnAMachineDismantlesItOnceCharged() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BeaconSite.site(level, 1350, 50, 2);
        BlockPos belt = new BlockPos(1350, 100, 48);
        level.setBlockAndUpdate(belt, OukaBlocks.CONVEYOR.defaultBlockState());
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.SURVIVAL);
            // Standing on the belt at y 101 with a pitch of 90, the player looks straight down at
            // it.
            saved.standAt(1350.5, 101, 48.5, 0, 90);
            BeaconSite.click(host.player, belt, Direction.UP, new ItemStack(OukaItems.THERMAL_DEMOLITION_LASER));
            // The loop runs CHARGE_TICKS minus one ticks, one short of full; with 40, for example,
            // it ticks 39 times, so the belt must still be there.
            for (int tick = 1; tick < ThermalDemolitionLaser.CHARGE_TICKS; tick++) {
                host.tick();
            }
            assertTrue(level.getBlockState(belt).is(OukaBlocks.CONVEYOR), "dismantled before the charge was full");
            // Two more ticks pass the full charge; by then the belt must be air and the item no
            // longer in use.
            host.tick();
            host.tick();
            assertTrue(level.getBlockState(belt).isAir(), "the laser did not dismantle the belt");
            assertFalse(host.player.isUsingItem(), "the laser is still in use after dismantling");
        } finally {
            // The belt is removed even if the laser failed, so the spot is clear for other tests.
            level.removeBlock(belt, false);
        }
    }
}
