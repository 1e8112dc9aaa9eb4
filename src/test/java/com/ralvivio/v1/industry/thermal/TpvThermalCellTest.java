package com.ralvivio.v1.industry.thermal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.T2Site;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 33: a TPV thermal cell produces for the grid from the magma in front of its face, and nothing without it. */
class TpvThermalCellTest {
    private final BlockPos base = T2Site.at(11, 0, 0, 0);

    @AfterEach
    void clear() {
        T2Site.clear(base.offset(-3, -1, -3), base.offset(3, 6, 3));
    }

    @Test
    void magmaInFrontOfTheFaceIsTurnedIntoPower() {
        // The array needs a sturdy block behind each of its nine cells.
        for (BlockPos p : BlockPos.betweenClosed(base.offset(-1, -1, -1), base.offset(1, -1, 1))) {
            T2Site.level().setBlock(p, OukaBlocks.VAULT_CASING.defaultBlockState(), Block.UPDATE_ALL);
        }
        T2Site.use(new ItemStack(OukaItems.TPV_THERMAL_CELL), base);
        TpvThermalCellBlockEntity cell = assertInstanceOf(TpvThermalCellBlockEntity.class,
                T2Site.level().getBlockEntity(base));
        assertEquals(Direction.UP, cell.getBlockState().getValue(TpvThermalCellBlock.FACING));
        T2Site.tick(TpvThermalCellBlockEntity.SCAN_PERIOD);
        long cold = cell.produce();

        for (BlockPos p : BlockPos.betweenClosed(base.offset(-1, 3, -1), base.offset(1, 3, 1))) {
            T2Site.level().setBlock(p, Blocks.MAGMA_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        }
        T2Site.tick(TpvThermalCellBlockEntity.SCAN_PERIOD);
        assertTrue(cell.produce() > cold, cold + " -> " + cell.produce());
    }
}
