package com.ralvivio.v1.industry.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.T2Site;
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
    private final BlockPos pylon = T2Site.at(7, 0, 0, 0);
    private final BlockPos crank = T2Site.at(7, 4, 0, 0);
    private final BlockPos crusher = T2Site.at(7, 8, 0, 0);

    @AfterEach
    void clear() {
        T2Site.clear(pylon, crusher.offset(0, 3, 0));
    }

    @Test
    void crankPowersCrusherThroughPylon() {
        T2Site.use(new ItemStack(OukaItems.HAND_CRANK_GENERATOR), crank);
        T2Site.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), crusher);
        HydraulicCrusherBlockEntity machine = (HydraulicCrusherBlockEntity) T2Site.level().getBlockEntity(crusher);
        T2Site.use(new ItemStack(Items.IRON_INGOT, 4), crusher);

        crankFor(CrusherCycle.CYCLE + 4);
        assertEquals(0, machine.crushed());

        T2Site.use(new ItemStack(OukaItems.TESLA_PYLON), pylon);
        crankFor(CrusherCycle.CYCLE * 2);
        assertNotNull(GridService.reportAt(T2Site.level(), crusher));
        assertEquals(true, machine.crushed() >= 1);
    }

    @Test
    void machineBeyondThePylonsReachIsNotOnItsNetwork() {
        BlockPos far = pylon.offset(0, 0, GridTopology.PYLON_REACH + 2);
        T2Site.use(new ItemStack(OukaItems.TESLA_PYLON), pylon);
        T2Site.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), crusher);
        T2Site.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), far);
        try {
            T2Site.tick(TeslaPylonBlockEntity.HEAL_INTERVAL + 1);
            assertNotNull(GridService.reportAt(T2Site.level(), crusher));
            assertNull(GridService.reportAt(T2Site.level(), far));
        } finally {
            T2Site.clear(far, far.above());
        }
    }

    private void crankFor(int ticks) {
        for (int i = 0; i < ticks; i++) {
            T2Site.use(ItemStack.EMPTY, crank);
            T2Site.tick(1);
        }
    }
}
