/*
 * Places an assembly line, selects a recipe by sending the screen's payload from nearby, and
 * checks that the line stores that id. It then inserts the bill of parts through the line's ports
 * in one committed transaction. Energy is given each tick until the first item is made, and the
 * output must be the expected item.
 */
package com.ralvivio.v1.industry.assembly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ralvivio.v1.common.net.AssemblySelectPayload;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 21, the precision line: selected from its screen's payload, it builds the {@code ouka:assembly} recipe from its port. */
class AssemblyLineTest {
    /**
     * Slot 1 shifted to z 20 keeps this site apart from the NG test, which uses the same slot at z
     * 0.
     */
    private final BlockPos base = MachineSite.at(1, 0, 0, 20);

    @AfterEach
    void clear() {
        // A 13-by-13 box, five blocks high, is cleared around the line.
        MachineSite.clear(base.offset(-6, 0, -6), base.offset(6, 4, 6));
    }

    @Test
    void selectedRecipeIsBuiltFromItsBill() {
        MachineSite.use(new ItemStack(OukaItems.ASSEMBLY_LINE), base);
        AssemblyLineBlockEntity line = assertInstanceOf(AssemblyLineBlockEntity.class, MachineSite.level().getBlockEntity(base));
        // The payload is sent with the player near the line; the NG test shows that a request from
        // far away is refused.
        MachineSite.near(base, () -> ClientPlayNetworking.send(new AssemblySelectPayload(base, "ouka:assembly_wonder_bittern")));
        assertEquals("ouka:assembly_wonder_bittern", line.selected());
        try (Transaction tx = Transaction.openOuter()) {
            // The catalyst insert returns 0, so the ports take none of it; the next four inserts
            // must each be taken in full.
            assertEquals(0, line.ports().insert(ItemVariant.of(OukaItems.SINGULARITY_CATALYST), 1, tx));
            assertEquals(6, line.ports().insert(ItemVariant.of(OukaItems.TITANIUM_INGOT), 6, tx));
            assertEquals(2, line.ports().insert(ItemVariant.of(OukaItems.COMPOSITE_PLATE), 2, tx));
            assertEquals(3, line.ports().insert(ItemVariant.of(OukaItems.ELECTRONIC_CIRCUIT), 3, tx));
            assertEquals(1, line.ports().insert(ItemVariant.of(OukaItems.OUKA_ALLOY_PLATE), 1, tx));
            tx.commit();
        }
        // At most 3000 ticks, stopping at the first item made, with four times DRAW given each
        // tick.
        for (int i = 0; i < 3000 && line.made() == 0; i++) {
            line.receive(AssemblyLineBlockEntity.DRAW * 4);
            MachineSite.tick(1);
        }
        assertEquals(1, line.made());
        // The output is compared by its registry key written as a string.
        assertEquals("ouka:wonder_bittern", BuiltInRegistries.ITEM.getKey(line.output().getItem()).toString());
    }
}
