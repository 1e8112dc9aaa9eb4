/*
 * Places a bio-reactor and reaches its item and fluid storage through the Fabric sided lookup on
 * the top face. One bread goes in by a committed transaction. Twenty powered ticks without water
 * must start the batch but leave its progress at zero. Then power and water are supplied each tick
 * until the output is filled, and the output must be paper.
 */
package com.ralvivio.v1.industry.bioreactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 22: the bio-reactor cultures an {@code ouka:culturing} recipe from items and piped water, and waits while dry. */
class BioReactorTest {
    private final BlockPos base = MachineSite.at(2, 0, 0, 0);

    @AfterEach
    void clear() {
        MachineSite.clear(base.offset(-4, 0, -4), base.offset(4, 5, 4));
    }

    @Test
    void breadAndWaterCultureIntoPaper() {
        ServerLevel level = MachineSite.level();
        MachineSite.use(new ItemStack(OukaItems.BIOREACTOR), base);
        BioReactorBlockEntity vat = assertInstanceOf(BioReactorBlockEntity.class, level.getBlockEntity(base));
        // Both storages are found from the UP side of the reactor.
        Storage<ItemVariant> items = ItemStorage.SIDED.find(level, base, Direction.UP);
        Storage<FluidVariant> water = FluidStorage.SIDED.find(level, base, Direction.UP);
        try (Transaction tx = Transaction.openOuter()) {
            // A single bread is the item input, taken in full.
            assertEquals(1, items.insert(ItemVariant.of(Items.BREAD), 1, tx));
            tx.commit();
        }
        // Powered but dry, the batch starts and does not advance.
        for (int i = 0; i < 20; i++) {
            // Exactly DRAW each tick, so energy does not hold the batch back and any stall must
            // come from the missing water.
            vat.receive(BioReactorBlockEntity.DRAW);
            MachineSite.tick(1);
        }
        assertTrue(vat.batch().running());
        // Progress is compared exactly, so no step at all may happen without water.
        assertEquals(0.0, vat.batch().progress());
        // At most 400 ticks, stopping once the output holds anything.
        for (int i = 0; i < 400 && vat.output().isEmpty(); i++) {
            vat.receive(BioReactorBlockEntity.DRAW);
            try (Transaction tx = Transaction.openOuter()) {
                // 1000 is in Fabric droplets, well under a bucket; the amount inserted is not
                // checked, so a full tank simply takes less.
                water.insert(FluidVariant.of(Fluids.WATER), 1000, tx);
                tx.commit();
            }
            MachineSite.tick(1);
        }
        // The paper is read from output slot 0.
        assertEquals(Items.PAPER, vat.output().getItem(0).getItem());
    }
}
