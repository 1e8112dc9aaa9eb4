/*
 * Tests the TPV thermal cell and the cryo thermal core in a live level driven by MachineSite. One
 * test lays a 3x3 casing floor and places a cell, then reads produce() after a scan period three
 * times: with open air in front, with magma, and with flowing lava in a 3x3 layer three blocks up,
 * expecting each reading to be higher than the one before. Another test stands the player south of
 * a placed cell and counts draws on the machine pipeline across one tick. The cryo test places the
 * core and right-clicks it with an empty hand.
 */
package com.ralvivio.v1.industry.thermal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 33: a TPV thermal cell produces for the grid from the magma or lava in front of its face, and less without; a
 * cell in view is drawn instanced by the frame; the cryo core's menu opens.
 */
class TpvThermalCellTest {
    private final BlockPos base = MachineSite.at(11, 0, 0, 0);
    /**
     * The cryo core gets its own spot; clear() wipes a box 15 blocks wide in x and z and eight
     * tall around it.
     */
    private final BlockPos cryo = MachineSite.at(11, 20, 0, 0);

    @AfterEach
    void clear() {
        // Reaches one block below base, where the casing floor goes, and six above, which covers
        // the hot layer at height three.
        MachineSite.clear(base.offset(-3, -1, -3), base.offset(3, 6, 3));
        MachineSite.clear(cryo.offset(-7, 0, -7), cryo.offset(7, 7, 7));
    }

    @Test
    void aRightClickOnTheCryoCoreOpensItsMenu() {
        MachineSite.use(new ItemStack(OukaItems.CRYO_THERMAL_CORE), cryo);
        // The first use only places the core; this empty-hand use is the right-click that must
        // open its menu.
        MachineSite.use(ItemStack.EMPTY, cryo);
        assertInstanceOf(ThermalMenu.class, MachineSite.host().player.containerMenu, "the cryo core's menu did not open");
        // Closes the menu so that later tests do not start with it still open.
        MachineSite.host().player.closeContainer();
    }

    @Test
    void magmaInFrontOfTheFaceIsTurnedIntoPower() {
        // The array needs a sturdy block behind each of its nine cells.
        for (BlockPos p : BlockPos.betweenClosed(base.offset(-1, -1, -1), base.offset(1, -1, 1))) {
            // Nine casing blocks fill the layer one below base, from (-1,-1,-1) to (1,-1,1), one
            // behind each cell.
            MachineSite.level().setBlock(p, OukaBlocks.VAULT_CASING.defaultBlockState(), Block.UPDATE_ALL);
        }
        MachineSite.use(new ItemStack(OukaItems.TPV_THERMAL_CELL), base);
        TpvThermalCellBlockEntity cell = assertInstanceOf(TpvThermalCellBlockEntity.class,
                MachineSite.level().getBlockEntity(base));
        // Placed by the player's use, the cell must face UP, which points its face at the layer
        // three blocks above.
        assertEquals(Direction.UP, cell.getBlockState().getValue(TpvThermalCellBlock.FACING));
        // Waits a full SCAN_PERIOD so that a scan has run with only air in front before the
        // baseline is read.
        MachineSite.tick(TpvThermalCellBlockEntity.SCAN_PERIOD);
        long cold = cell.produce();

        // Magma fills the 3x3 layer three blocks above base, in front of the upward face.
        for (BlockPos p : BlockPos.betweenClosed(base.offset(-1, 3, -1), base.offset(1, 3, 1))) {
            MachineSite.level().setBlock(p, Blocks.MAGMA_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        }
        MachineSite.tick(TpvThermalCellBlockEntity.SCAN_PERIOD);
        long magma = cell.produce();
        assertTrue(magma > cold, cold + " -> " + magma);

        // Lava, flowing or not, is the hotter source.
        BlockState flowing = Blocks.LAVA.defaultBlockState().setValue(LiquidBlock.LEVEL, 3);
        // Each block of the same layer becomes lava at level 3, a flowing state rather than the
        // source level 0, and replaces the magma.
        for (BlockPos p : BlockPos.betweenClosed(base.offset(-1, 3, -1), base.offset(1, 3, 1))) {
            MachineSite.level().setBlock(p, flowing, Block.UPDATE_ALL);
        }
        MachineSite.tick(TpvThermalCellBlockEntity.SCAN_PERIOD);
        assertTrue(cell.produce() > magma, magma + " -> " + cell.produce());
    }

    @Test
    void aCellInViewIsDrawnByTheFrame() {
        // Key into the per-pipeline draw counts; getOrDefault reads a pipeline that has not drawn
        // yet as 0.
        Identifier pipeline = OukaMod.id("pipeline/oke_machine");
        try (SavedPlayer saved = new SavedPlayer(MachineSite.host().player)) {
            for (BlockPos p : BlockPos.betweenClosed(base.offset(-1, -1, -1), base.offset(1, -1, 1))) {
                MachineSite.level().setBlock(p, OukaBlocks.VAULT_CASING.defaultBlockState(), Block.UPDATE_ALL);
            }
            // Three blocks south of the cell, looking north at it.
            saved.standAt(base.getX() + 0.5, base.getY(), base.getZ() + 3.5, 180f, 0f);
            MachineSite.use(new ItemStack(OukaItems.TPV_THERMAL_CELL), base);
            // Counts are taken before and after a single tick; the frame drawn during that tick
            // must add at least one draw on this pipeline.
            int before = RenderSystem.getDevice().createCommandEncoder().drawsByPipeline().getOrDefault(pipeline, 0);
            MachineSite.tick(1);
            int after = RenderSystem.getDevice().createCommandEncoder().drawsByPipeline().getOrDefault(pipeline, 0);
            assertTrue(after > before, "the frame drew no TPV cell: " + before + " -> " + after);
        }
    }
}
