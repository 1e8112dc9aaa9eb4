/*
 * Places an assembly line NG and queues recipes through its screen's payload. Requests are only
 * accepted when sent from near the line, and only for known recipe ids. The first case inserts
 * parts, runs one build, and checks that the queue empties and the output can be taken. The second
 * case queues four builds and stops after the first. It then reads the client's copy of the block
 * entity to check that the shown count matches the server's.
 */
package com.ralvivio.v1.industry.assembly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.net.AssemblyNgQueuePayload;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 21: the assembly line NG, queued from its screen's payload, builds an {@code ouka:assembly_ng} recipe. */
class AssemblyNgTest {
    /**
     * Slot 1 at z 0; the clear box of -8..8 stays clear of the other line's box around z 20.
     */
    private final BlockPos base = MachineSite.at(1, 0, 0, 0);

    @AfterEach
    void clear() {
        MachineSite.clear(base.offset(-8, 0, -8), base.offset(8, 4, 8));
    }

    @Test
    void queuedRecipeIsAssembledFromInsertedParts() {
        MachineSite.use(new ItemStack(OukaItems.ASSEMBLY_LINE_NG), base);
        AssemblyNgBlockEntity line = assertInstanceOf(AssemblyNgBlockEntity.class, MachineSite.level().getBlockEntity(base));
        // From across the world the panel's request is refused.
        ClientPlayNetworking.send(new AssemblyNgQueuePayload(base, 0, "ouka:assembly_ng_composite_plate", 1, 0));
        // The queue must still be empty after the far request.
        assertTrue(line.queueIds().isEmpty());
        MachineSite.near(base, () -> {
            // The unknown id is dropped and only the valid one is queued, so the list holds
            // exactly one id.
            ClientPlayNetworking.send(new AssemblyNgQueuePayload(base, 0, "ouka:no_such_recipe", 1, 0));
            ClientPlayNetworking.send(new AssemblyNgQueuePayload(base, 0, "ouka:assembly_ng_composite_plate", 1, 0));
        });
        assertEquals(java.util.List.of("ouka:assembly_ng_composite_plate"), line.queueIds());
        // insert returns how many items it took: here 2 iron plates and 1 copper plate, the parts
        // for one composite plate.
        assertEquals(2, line.insert(new ItemStack(OukaItems.IRON_PLATE), 2));
        assertEquals(1, line.insert(new ItemStack(OukaItems.COPPER_PLATE), 1));
        for (int i = 0; i < 2000 && line.made() == 0; i++) {
            line.receive(AssemblyNgBlockEntity.DRAW * 4);
            MachineSite.tick(1);
        }
        assertEquals(1, line.made());
        // A queue entry with count 1 is used up once that single build is made.
        assertTrue(line.queueIds().isEmpty());
        ItemStack made = line.takeOutput();
        assertEquals(OukaItems.COMPOSITE_PLATE, made.getItem());
    }

    @Test
    void screenCountsEachCompletionWhileTheLineRuns() {
        MachineSite.use(new ItemStack(OukaItems.ASSEMBLY_LINE_NG), base);
        AssemblyNgBlockEntity line = assertInstanceOf(AssemblyNgBlockEntity.class, MachineSite.level().getBlockEntity(base));
        // A count of 4 needs 8 iron and 4 copper plates, which is four times the first case's
        // parts.
        MachineSite.near(base, () -> ClientPlayNetworking.send(new AssemblyNgQueuePayload(base, 0, "ouka:assembly_ng_composite_plate", 4, 0)));
        line.insert(new ItemStack(OukaItems.IRON_PLATE), 8);
        line.insert(new ItemStack(OukaItems.COPPER_PLATE), 4);
        // The loop stops at the first completion, so three builds are still to go and the line
        // should be running.
        for (int i = 0; i < 2000 && line.made() == 0; i++) {
            line.receive(AssemblyNgBlockEntity.DRAW * 4);
            MachineSite.tick(1);
        }
        // Minecraft.getInstance().level is the client world, so this reads the synced copy of the
        // block entity.
        AssemblyNgBlockEntity shown = assertInstanceOf(AssemblyNgBlockEntity.class, Minecraft.getInstance().level.getBlockEntity(base));
        assertTrue(line.running());
        // The client's shown batch count must equal the server's made count.
        assertEquals(line.made(), shown.shownBatchDone());
    }
}
