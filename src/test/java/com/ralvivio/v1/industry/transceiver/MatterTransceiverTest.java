package com.ralvivio.v1.industry.transceiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 28: two transceivers linked with the resonance linker move the sender's chest into the receiver's. */
class MatterTransceiverTest {
    private final BlockPos chestA = MachineSite.at(5, 0, 0, 0);
    private final BlockPos chestB = MachineSite.at(5, 6, 0, 0);

    @AfterEach
    void clear() {
        MachineSite.clear(chestA, chestA.above());
        MachineSite.clear(chestB, chestB.above());
    }

    @Test
    void linkedSenderEmptiesItsChestIntoReceiversChest() {
        ChestBlockEntity a = MachineSite.chest(chestA);
        ChestBlockEntity b = MachineSite.chest(chestB);
        MachineSite.use(new ItemStack(OukaItems.MATTER_TRANSCEIVER), chestA.above());
        MachineSite.use(new ItemStack(OukaItems.MATTER_TRANSCEIVER), chestB.above());
        ItemStack linker = new ItemStack(OukaItems.RESONANCE_LINKER);
        MachineSite.near(chestA, () -> {
            MachineSite.use(linker, chestA.above());
            MachineSite.use(linker, chestB.above());
        });
        MatterTransceiverBlockEntity sender = (MatterTransceiverBlockEntity) MachineSite.level().getBlockEntity(chestA.above());
        assertEquals(java.util.List.of(chestB.above()), sender.receivers());
        assertTrue(sender.isSender());

        a.setItem(0, new ItemStack(Items.SAND, 16));
        for (int i = 0; i < 200 && MachineSite.count(b, Items.SAND) < 16; i++) {
            MachineSite.tick(1);
        }
        assertEquals(16, MachineSite.count(b, Items.SAND));
        assertEquals(0, MachineSite.count(a, Items.SAND));
    }
}
