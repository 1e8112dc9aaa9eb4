/*
 * Places a battery socket at fixed overworld positions and drives its sided item storage through
 * Fabric transactions. A cell inserted from the north cannot be pulled back out through that side
 * but can be from below. An aborted insert leaves nothing to extract. Each test uses its own
 * position, 50 or 55 on z, because no cleanup runs between them.
 */
package com.ralvivio.v1.industry.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.smes.SmesTier;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 13: the Battery Socket's sided item storage takes cells in from the sides and hands them out below only. */
class BatterySocketStorageTest {

    @Test
    void cellsGoInFromTheSideAndComeOutBelow() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BlockPos pos = new BlockPos(1500, 100, 50);
        level.setBlockAndUpdate(pos, OukaBlocks.BATTERY_SOCKET.defaultBlockState());
        ItemVariant cell = ItemVariant.of(OukaItems.smesBattery(SmesTier.LITE));
        Storage<ItemVariant> side = ItemStorage.SIDED.find(level, pos, Direction.NORTH);
        Storage<ItemVariant> below = ItemStorage.SIDED.find(level, pos, Direction.DOWN);

        try (Transaction tx = Transaction.openOuter()) {
            assertEquals(1, side.insert(cell, 1, tx));
            tx.commit();
        }
        // Both extracts share one transaction, so the side's 0 is checked while the cell is still
        // inside.
        try (Transaction tx = Transaction.openOuter()) {
            assertEquals(0, side.extract(cell, 1, tx), "a cell came out of a side");
            assertEquals(1, below.extract(cell, 1, tx), "no cell came out below");
            tx.commit();
        }
        // Never committed, so closing it aborts; it only checks that the socket is empty after the
        // committed extract.
        try (Transaction tx = Transaction.openOuter()) {
            assertEquals(0, below.extract(cell, 1, tx), "the socket handed out a cell it no longer has");
        }
    }

    @Test
    void abortedInsertLeavesNoCellBehind() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BlockPos pos = new BlockPos(1500, 100, 55);
        level.setBlockAndUpdate(pos, OukaBlocks.BATTERY_SOCKET.defaultBlockState());
        ItemVariant cell = ItemVariant.of(OukaItems.smesBattery(SmesTier.LITE));
        try (Transaction tx = Transaction.openOuter()) {
            ItemStorage.SIDED.find(level, pos, Direction.NORTH).insert(cell, 1, tx);
            // The abort must roll the insert back, which the next transaction's DOWN extract of 0
            // checks.
            tx.abort();
        }
        try (Transaction tx = Transaction.openOuter()) {
            assertEquals(0, ItemStorage.SIDED.find(level, pos, Direction.DOWN).extract(cell, 1, tx),
                    "a cell from an aborted insert is in the socket");
        }
    }
}
