/*
 * Energy grid tests with a Tesla pylon, a hand crank generator and hydraulic crushers on fixed
 * sites. In the first test the crank is driven by a bare-hand use every tick. It must not power
 * the crusher while there is no pylon, and after a pylon is placed it must bring the crusher to at
 * least one crush and put it on a network. In the second, a crusher set GridTopology.PYLON_REACH +
 * 2 blocks along z from the pylon must have no network report, while the near crusher has one.
 */
package com.ralvivio.v1.industry.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;
import com.ralvivio.v1.industry.crusher.CrusherCycle;
import com.ralvivio.v1.industry.crusher.HydraulicCrusherBlockEntity;
import com.ralvivio.v1.industry.pylon.TeslaPylonBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 32: a hand crank's joules reach a crusher through a Tesla pylon's network; without the pylon they don't. */
class GridTest {
    private final BlockPos pylon = MachineSite.at(7, 0, 0, 0);
    private final BlockPos crank = MachineSite.at(7, 4, 0, 0);
    private final BlockPos crusher = MachineSite.at(7, 8, 0, 0);

    @AfterEach
    void clear() {
        // One box from the pylon up to three blocks above the crusher site.
        MachineSite.clear(pylon, crusher.offset(0, 3, 0));
    }

    @Test
    void crankPowersCrusherThroughPylon() {
        MachineSite.use(new ItemStack(OukaItems.HAND_CRANK_GENERATOR), crank);
        MachineSite.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), crusher);
        HydraulicCrusherBlockEntity machine = (HydraulicCrusherBlockEntity) MachineSite.level().getBlockEntity(crusher);
        MachineSite.use(new ItemStack(Items.IRON_INGOT, 4), crusher);

        // With no pylon, CYCLE + 4 ticks of cranking, more than one stroke, must crush nothing.
        crankFor(CrusherCycle.CYCLE + 4);
        assertEquals(0, machine.crushed());

        MachineSite.use(new ItemStack(OukaItems.TESLA_PYLON), pylon);
        // Two full cycles with the pylon present. The check below asks for at least one crush, not
        // an exact count.
        crankFor(CrusherCycle.CYCLE * 2);
        // A non-null report shows the crusher belongs to a network.
        assertNotNull(GridService.reportAt(MachineSite.level(), crusher));
        assertEquals(true, machine.crushed() >= 1);
    }

    @Test
    void machineBeyondThePylonsReachIsNotOnItsNetwork() {
        // Two blocks past the pylon's reach along z; with a reach of 16 this would be 18 blocks
        // out.
        BlockPos far = pylon.offset(0, 0, GridTopology.PYLON_REACH + 2);
        MachineSite.use(new ItemStack(OukaItems.TESLA_PYLON), pylon);
        MachineSite.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), crusher);
        MachineSite.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), far);
        try {
            // The grid reports are read only after one tick past HEAL_INTERVAL.
            MachineSite.tick(TeslaPylonBlockEntity.HEAL_INTERVAL + 1);
            assertNotNull(GridService.reportAt(MachineSite.level(), crusher));
            assertNull(GridService.reportAt(MachineSite.level(), far));
        } finally {
            // In finally, so the far crusher is removed even when an assertion fails.
            MachineSite.clear(far, far.above());
        }
    }

    private void crankFor(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // A bare-hand use on the crank each tick, followed by the tick itself.
            MachineSite.use(ItemStack.EMPTY, crank);
            MachineSite.tick(1);
        }
    }
}
