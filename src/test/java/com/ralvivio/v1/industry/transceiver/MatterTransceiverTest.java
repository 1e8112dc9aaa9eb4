package com.ralvivio.v1.industry.transceiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.T2Site;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 28: two transceivers linked with the resonance linker move the sender's chest into the receiver's. */
class MatterTransceiverTest {
    private final BlockPos chestA = T2Site.at(5, 0, 0, 0);
    private final BlockPos chestB = T2Site.at(5, 6, 0, 0);

    @AfterEach
    void clear() {
        T2Site.clear(chestA, chestA.above());
        T2Site.clear(chestB, chestB.above());
    }

    @Test
    void linkedSenderEmptiesItsChestIntoReceiversChest() {
        ChestBlockEntity a = T2Site.chest(chestA);
        ChestBlockEntity b = T2Site.chest(chestB);
        T2Site.use(new ItemStack(OukaItems.MATTER_TRANSCEIVER), chestA.above());
        T2Site.use(new ItemStack(OukaItems.MATTER_TRANSCEIVER), chestB.above());
        ItemStack linker = new ItemStack(OukaItems.RESONANCE_LINKER);
        T2Site.near(chestA, () -> {
            T2Site.use(linker, chestA.above());
            T2Site.use(linker, chestB.above());
        });
        MatterTransceiverBlockEntity sender = (MatterTransceiverBlockEntity) T2Site.level().getBlockEntity(chestA.above());
        assertEquals(java.util.List.of(chestB.above()), sender.receivers());
        assertTrue(sender.isSender());

        a.setItem(0, new ItemStack(Items.SAND, 16));
        for (int i = 0; i < 200 && T2Site.count(b, Items.SAND) < 16; i++) {
            T2Site.tick(1);
        }
        assertEquals(16, T2Site.count(b, Items.SAND));
        assertEquals(0, T2Site.count(a, Items.SAND));
    }
}
