/*
 * Places a resonant miner head, sets a magma block in the direction it faces, and powers it. With
 * an empty tool slot it must report NO_TOOL after five ticks; with a pickaxe whose Tool rule mines
 * and drops magma, it must break the block. run() refills the miner to capacity() before every
 * tick, so a lack of power cannot be why it waits.
 */
package com.ralvivio.v1.industry.miner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 26: a powered resonant miner with a tool breaks the block in front of its face; without a tool it waits. */
class ResonantMinerTest {
    private final BlockPos head = MachineSite.at(12, 0, 0, 0);

    @AfterEach
    void clear() {
        MachineSite.clear(head.offset(-3, -3, -3), head.offset(3, 3, 3));
    }

    @Test
    void minerWithToolBreaksTheBlockInFront() {
        MachineSite.use(new ItemStack(OukaItems.RESONANT_MINER_HEAD), head);
        ResonantMinerBlockEntity miner = assertInstanceOf(ResonantMinerBlockEntity.class,
                MachineSite.level().getBlockEntity(head));
        // The target is one block from the head along facing(), whichever direction that is.
        BlockPos ore = head.relative(miner.facing());
        MachineSite.level().setBlock(ore, Blocks.MAGMA_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        run(miner, 5);
        assertEquals(MinerState.NO_TOOL, miner.state());

        ItemStack pick = new ItemStack(Items.IRON_PICKAXE);
        // Magma needs the correct tool for drops, so the tool must have a rule that lets it drop.
        pick.set(DataComponents.TOOL, new Tool(List.of(Tool.Rule.minesAndDrops(
                HolderSet.direct(Blocks.MAGMA_BLOCK.builtInRegistryHolder()), 6.0F)), 6.0F, 1, false));
        miner.toolSlot().setItem(0, pick);
        // At most 400 single-tick runs, ending once mined() is non-zero.
        for (int i = 0; i < 400 && miner.mined() == 0; i++) {
            run(miner, 1);
        }
        assertEquals(1, miner.mined());
        // The magma position must now be air, so the block was actually removed.
        assertTrue(MachineSite.level().getBlockState(ore).isAir());
    }

    private static void run(ResonantMinerBlockEntity miner, int ticks) {
        for (int i = 0; i < ticks; i++) {
            miner.receive(miner.capacity());
            MachineSite.tick(1);
        }
    }
}
