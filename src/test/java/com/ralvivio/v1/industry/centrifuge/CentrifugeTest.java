/*
 * Places a molecular centrifuge and offers items through its top item port. Cobblestone must be
 * refused while gravel is taken, in one committed transaction. The machine is then powered until
 * its first sample, and sand is counted across all its output slots.
 */
package com.ralvivio.v1.industry.centrifuge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 20, second recipe family: the molecular centrifuge separates by its {@code ouka:centrifuging} recipe (gravel into sand). */
class CentrifugeTest {
    /**
     * Slot 0 shifted to z 20, with only a 3-by-3 box, three blocks high, cleared afterwards.
     */
    private final BlockPos base = MachineSite.at(0, 0, 0, 20);

    @AfterEach
    void clear() {
        MachineSite.clear(base.offset(-1, 0, -1), base.offset(1, 2, 1));
    }

    @Test
    void gravelIsSeparatedIntoSand() {
        MachineSite.use(new ItemStack(OukaItems.CENTRIFUGE), base);
        CentrifugeBlockEntity centrifuge = assertInstanceOf(CentrifugeBlockEntity.class, MachineSite.level().getBlockEntity(base));
        Storage<ItemVariant> port = ItemStorage.SIDED.find(MachineSite.level(), base, Direction.UP);
        try (Transaction tx = Transaction.openOuter()) {
            // Cobblestone is refused with 0 taken; this does not stop gravel from being accepted
            // in the same transaction.
            assertEquals(0, port.insert(ItemVariant.of(Items.COBBLESTONE), 1, tx));
            assertEquals(1, port.insert(ItemVariant.of(Items.GRAVEL), 1, tx));
            tx.commit();
        }
        // At most 2000 ticks, with four times DRAW each tick, stopping at the first sample.
        for (int i = 0; i < 2000 && centrifuge.samples() == 0; i++) {
            centrifuge.receive(CentrifugeBlockEntity.DRAW * 4);
            MachineSite.tick(1);
        }
        assertEquals(1, centrifuge.samples());
        // MachineSite.count adds up sand in every output slot, so exactly one sand must come out
        // in total.
        assertEquals(1, MachineSite.count(centrifuge.output(), Items.SAND));
    }
}
