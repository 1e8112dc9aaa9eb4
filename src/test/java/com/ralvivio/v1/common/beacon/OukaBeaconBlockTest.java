/*
 * Places a beacon from its item on a cleared BeaconSite floor and checks the result through
 * OukaBeaconBlock.isWhole, the block entity at the centre and the BeaconLedger. The survival test
 * carries tuning and durability from the item into the block, repairs it with a heavy core ingot,
 * then breaks the centre and expects exactly one dropped beacon item with the same speed level.
 * The creative test breaks a corner part and expects the structure and its ledger entry gone with
 * no beacon drop. Each test clears its own site, 40 blocks apart, so the two structures never
 * overlap.
 */
package com.ralvivio.v1.common.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.component.BeaconKind;
import com.ralvivio.v1.common.component.BeaconTuningComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 5: the 3x3x3 beacon is placed from its item, repaired, and broken back into an item keeping its tuning. */
class OukaBeaconBlockTest {

    @Test
    void placeRepairAndBreakKeepsTuningOnTheItem() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BeaconSite.site(level, 1100, 50, 6);
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.SURVIVAL);
            saved.standAt(1100.5, 100, 45.5, 0, 0);
            ItemStack item = new ItemStack(OukaItems.OUKA_BEACON);
            BeaconTuningComponent carried = BeaconTuningComponent.OFF.withLevel(AuraChannel.SPEED, 2.0f)
                    .withDurability(1000);
            item.set(OukaDataComponents.BEACON_TUNING, carried);

            // Clicking the top of the floor block at y 99 puts the lowest layer at y 100, so the
            // 3x3x3 centre is one layer up at y 101.
            BeaconSite.click(host.player, new BlockPos(1100, 99, 50), Direction.UP, item);
            BlockPos centre = new BlockPos(1100, 101, 50);
            assertTrue(OukaBeaconBlock.isWhole(level, centre), "the 27 parts are not all standing");
            OukaBeaconBlockEntity beacon = (OukaBeaconBlockEntity) level.getBlockEntity(centre);
            assertEquals(2.0f, beacon.tuning().level(AuraChannel.SPEED));
            assertEquals(1000, beacon.durability());
            // Placing records the clicking player as the owner.
            assertEquals(host.player.getUUID(), beacon.owner().orElseThrow());
            assertTrue(BeaconLedger.get(level).at(centre).isPresent(), "not in the ledger");

            ItemStack ingots = new ItemStack(OukaItems.HEAVY_CORE_INGOT, 2);
            // The repair click lands on a top-layer part one east and one north of the centre
            // column at y 102, so it shows a part other than the centre takes the ingot.
            BeaconSite.click(host.player, new BlockPos(1101, 102, 49), Direction.UP, ingots);
            // Two ingots in and one left: a single ingot takes durability from 1000 to the kind's
            // maximum.
            assertEquals(BeaconKind.OUKA.maxDurability(), beacon.durability());
            assertEquals(1, ingots.getCount());

            // An empty hand, so the break is not made with the leftover ingot.
            host.player.getInventory().setSelectedItem(ItemStack.EMPTY);
            host.player.gameMode.destroyBlock(centre);
            assertTrue(BeaconLedger.get(level).at(centre).isEmpty(), "still in the ledger");
            // The part above the centre must go as well, so breaking the centre takes down the
            // structure and not one block alone.
            assertFalse(level.getBlockState(centre.above()).getBlock() instanceof OukaBeaconBlock, "top part left");
            // Drops are searched within 3 blocks of the centre, which covers the whole 3x3x3
            // footprint.
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(centre).inflate(3),
                    drop -> drop.getItem().is(OukaItems.OUKA_BEACON));
            assertEquals(1, drops.size());
            BeaconTuningComponent dropped = drops.get(0).getItem().get(OukaDataComponents.BEACON_TUNING);
            // Drops are discarded before the last assertion so none is left lying in the world if
            // it fails.
            drops.forEach(ItemEntity::discard);
            assertEquals(2.0f, dropped.level(AuraChannel.SPEED));
        }
    }

    @Test
    void creativeBreakOfAnyPartTakesTheWholeBeaconWithoutADrop() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BeaconSite.site(level, 1060, 50, 6);
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.CREATIVE);
            saved.standAt(1060.5, 100, 45.5, 0, 0);
            BeaconSite.click(host.player, new BlockPos(1060, 99, 50), Direction.UP, new ItemStack(OukaItems.OUKA_BEACON));
            BlockPos centre = new BlockPos(1060, 101, 50);
            assertTrue(OukaBeaconBlock.isWhole(level, centre), "not placed");

            host.player.getInventory().setSelectedItem(ItemStack.EMPTY);
            // A bottom corner part, one west and one north of the centre column, not the centre
            // itself.
            host.player.gameMode.destroyBlock(new BlockPos(1059, 100, 49));
            assertFalse(level.getBlockState(centre).getBlock() instanceof OukaBeaconBlock, "the centre outlived a broken part");
            assertTrue(BeaconLedger.get(level).at(centre).isEmpty(), "still in the ledger");
            assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(centre).inflate(3),
                    drop -> drop.getItem().is(OukaItems.OUKA_BEACON)).isEmpty(), "a creative break dropped the beacon");
        }
    }
}
