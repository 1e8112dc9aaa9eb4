/*
 * Tests, on a live server level, that a cell assembler built block by block forms and turns parts
 * fed through its input port into a cell. build places every block of the geometry except the
 * controller slot, uses the controller item there and waits for the assembler to form. inputPort
 * finds the item storage a pipe would see. runUntilACell powers and ticks the assembler until it
 * holds a cell or 3000 ticks pass. Each test's structure is cleared afterwards, so both tests can
 * reuse the same origin.
 */
package com.ralvivio.v1.industry.heavy.cellassembler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 38: a built cell assembler forms, takes a {@code cell_assembly} recipe's parts through its input port and assembles a cell. */
class CellAssemblerTest {
    private final BlockPos origin = MachineSite.at(16, 0, 0, 0);

    @AfterEach
    void clear() {
        // Clears the whole WIDTH by HEIGHT by DEPTH box from origin, so the next test starts on
        // empty ground.
        MachineSite.clear(origin, origin.offset(CellAssemblerGeometry.WIDTH - 1, CellAssemblerGeometry.HEIGHT - 1,
                CellAssemblerGeometry.DEPTH - 1));
    }

    @Test
    void builtAssemblerMakesACellFromItsRecipe() {
        CellAssemblerControllerBlockEntity assembler = build();
        Storage<ItemVariant> port = inputPort();
        try (Transaction tx = Transaction.openOuter()) {
            // Iron dust is not a part this recipe takes, so the port accepts none of it.
            assertEquals(0, port.insert(ItemVariant.of(OukaItems.IRON_DUST), 4, tx));
            assertEquals(4, port.insert(ItemVariant.of(OukaItems.IRON_PLATE), 4, tx));
            assertEquals(1, port.insert(ItemVariant.of(OukaItems.ELECTRONIC_CIRCUIT), 1, tx));
            tx.commit();
        }
        runUntilACell(assembler);
        // Exactly one cell, and of the tier the assembler has selected.
        assertEquals(1, assembler.stock().count());
        assertEquals(assembler.selected(), assembler.stock().tier());
    }

    /** A pipe's transaction that puts in plates and a circuit and is then aborted leaves neither behind. */
    @Test
    void abortedInsertOfTwoIngredientsLeavesNoneBehind() {
        CellAssemblerControllerBlockEntity assembler = build();
        Storage<ItemVariant> port = inputPort();
        try (Transaction tx = Transaction.openOuter()) {
            // This committed plate insert stays; only the second transaction is aborted.
            assertEquals(4, port.insert(ItemVariant.of(OukaItems.IRON_PLATE), 4, tx));
            tx.commit();
        }
        try (Transaction tx = Transaction.openOuter()) {
            assertEquals(4, port.insert(ItemVariant.of(OukaItems.IRON_PLATE), 4, tx));
            assertEquals(1, port.insert(ItemVariant.of(OukaItems.ELECTRONIC_CIRCUIT), 1, tx));
            // Aborting rolls back both inserts, so the port holds only the first four plates and
            // no circuit.
            tx.abort();
        }
        runUntilACell(assembler);
        // Without the circuit, no cell is made in the 3000 ticks.
        assertEquals(0, assembler.stock().count());
    }

    /** Places the assembler's blocks, uses its controller item on the slot and waits for it to form. */
    private CellAssemblerControllerBlockEntity build() {
        ServerLevel level = MachineSite.level();
        BlockPos controller = null;
        // Walks every index of the geometry's box; wanted maps each index to the block kind needed
        // there, and any other kind becomes air.
        for (int i = 0; i < CellAssemblerGeometry.BOX; i++) {
            BlockPos at = CellAssemblerGeometry.at(origin, i);
            Block block = switch (CellAssemblerGeometry.wanted(i, 0)) {
                case CASING -> OukaBlocks.CELL_ASSEMBLER_CASING;
                case GLASS -> OukaBlocks.CELL_ASSEMBLER_GLASS;
                case INPUT_PORT -> OukaBlocks.CELL_ASSEMBLER_INPUT_PORT;
                case OUTPUT_PORT -> OukaBlocks.CELL_ASSEMBLER_OUTPUT_PORT;
                default -> Blocks.AIR;
            };
            // The controller slot is left unset and remembered, so the controller item can be used
            // on it afterwards.
            if (CellAssemblerGeometry.isSlot(i, 0)) {
                controller = at;
            } else {
                level.setBlock(at, block.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        MachineSite.use(new ItemStack(OukaItems.CELL_ASSEMBLER_CONTROLLER), controller);
        // Waits one tick past FORM_PERIOD before formed() is checked.
        MachineSite.tick(CellAssemblerControllerBlockEntity.FORM_PERIOD + 1);
        CellAssemblerControllerBlockEntity assembler = (CellAssemblerControllerBlockEntity) level.getBlockEntity(controller);
        assertTrue(assembler.formed());
        return assembler;
    }

    /** The storage a pipe finds on the assembler's first input port. */
    private Storage<ItemVariant> inputPort() {
        CellAssemblerGeometry.Port in = CellAssemblerGeometry.PORTS.get(0);
        // Looks up the sided item storage at the first port's position, seen from that port's
        // side.
        return ItemStorage.SIDED.find(MachineSite.level(), origin.offset(in.x(), in.y(), in.z()), in.side());
    }

    /** Powers and ticks the assembler until it holds a cell, for at most 3000 ticks. */
    private static void runUntilACell(CellAssemblerControllerBlockEntity assembler) {
        // The loop stops as soon as a cell is held, so a test that expects no cell runs all 3000
        // ticks.
        for (int i = 0; i < 3000 && assembler.stock().count() == 0; i++) {
            // Each tick the assembler receives exactly what it demands, so power never limits it.
            assembler.receive(assembler.demand());
            MachineSite.tick(1);
        }
    }
}
