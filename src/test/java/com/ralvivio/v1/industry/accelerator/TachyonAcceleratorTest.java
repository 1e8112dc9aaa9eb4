/*
 * Places a crusher at base in column slot 9 and an accelerator two blocks above it, and the
 * AfterEach clears everything from base to top. For one crusher cycle both machines are filled
 * with energy every tick. The test then checks the accelerator's state, the crusher's boost and
 * output, and the state shown in the accelerator's menu. Last, it removes the accelerator and
 * expects the boost gone after one tick.
 */
package com.ralvivio.v1.industry.accelerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;
import com.ralvivio.v1.industry.crusher.CrusherCycle;
import com.ralvivio.v1.industry.crusher.HydraulicCrusherBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 31: a powered tachyon accelerator set on a crusher boosts its overclock; removing it lifts the boost. */
class TachyonAcceleratorTest {
    private final BlockPos base = MachineSite.at(9, 0, 0, 0);
    /**
     * The accelerator goes two blocks up from the crusher's base.
     */
    private final BlockPos top = base.above(2);

    @AfterEach
    void clear() {
        MachineSite.clear(base, top);
    }

    @Test
    void acceleratorWithNoMachineToFaceIsNotPlaced() {
        // With no machine below it, clicking the top spot places nothing.
        MachineSite.use(new ItemStack(OukaItems.TACHYON_ACCELERATOR), top);
        assertTrue(MachineSite.level().getBlockState(top).isAir());
    }

    @Test
    void poweredAcceleratorSpeedsUpTheCrusherBelow() {
        MachineSite.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), base);
        HydraulicCrusherBlockEntity crusher = (HydraulicCrusherBlockEntity) MachineSite.level().getBlockEntity(base);
        // Placed above the crusher, the accelerator must face down, as checked next.
        MachineSite.use(new ItemStack(OukaItems.TACHYON_ACCELERATOR), top);
        TachyonAcceleratorBlockEntity accelerator = (TachyonAcceleratorBlockEntity) MachineSite.level().getBlockEntity(top);
        assertEquals(Direction.DOWN, accelerator.facing());
        // MachineSite.use puts the previous hand item back afterwards, so it does not matter how
        // many ingots are used.
        MachineSite.use(new ItemStack(Items.IRON_INGOT, 8), base);

        // For one CYCLE of ticks, the crusher gets its full demand and the accelerator its full
        // capacity every tick, so energy never limits the result.
        for (int i = 0; i < CrusherCycle.CYCLE; i++) {
            crusher.receive(crusher.demand());
            accelerator.receive(accelerator.capacity());
            MachineSite.tick(1);
        }
        assertEquals(AcceleratorState.BOOSTING, accelerator.state());
        assertTrue(crusher.overclock().boosted());
        // At least two crushed within one cycle is what the boost has to produce.
        assertTrue(crusher.crushed() >= 2, "crushed " + crusher.crushed());
        // The menu, opened by a sneaking empty-hand click, must report the same state as the block
        // entity.
        MachineSite.inMenu(top, menu -> assertEquals(AcceleratorState.BOOSTING,
                assertInstanceOf(AcceleratorMenu.class, menu).state()));

        // Removing the accelerator with UPDATE_ALL, then one tick, must be enough for the crusher
        // to drop the boost.
        MachineSite.level().setBlock(top, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        MachineSite.tick(1);
        assertFalse(crusher.overclock().boosted());
    }
}
