/*
 * Places a flywheel storage, a pylon and a hand-crank generator, cranks the generator by hand for
 * 60 ticks, and checks that the flywheel has stored some energy. Only then is a crusher with two
 * iron ingots added. After one crusher cycle plus a margin, the crusher must have crushed and the
 * flywheel must hold less than before. Placing the crusher after cranking means there is no load
 * while the energy is banked.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;
import com.ralvivio.v1.industry.crusher.CrusherCycle;
import com.ralvivio.v1.industry.crusher.HydraulicCrusherBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 36: the industrial flywheel banks a crank's surplus on the grid and gives it back to a crusher afterwards. */
class IndustrialFlywheelStorageTest {
    private final BlockPos flywheel = MachineSite.at(15, 0, 0, 0);
    private final BlockPos pylon = MachineSite.at(15, 0, 0, 10);
    private final BlockPos crank = MachineSite.at(15, 3, 0, 10);
    private final BlockPos crusher = MachineSite.at(15, 6, 0, 10);

    @AfterEach
    void clear() {
        // The range spans five blocks around the flywheel through five around the crusher and six
        // up.
        MachineSite.clear(flywheel.offset(-5, 0, -5), crusher.offset(5, 6, 5));
    }

    @Test
    void banksSurplusAndDischargesIntoALaterLoad() {
        MachineSite.use(new ItemStack(OukaItems.INDUSTRIAL_FLYWHEEL_STORAGE), flywheel);
        IndustrialFlywheelStorageBlockEntity bank = assertInstanceOf(IndustrialFlywheelStorageBlockEntity.class,
                MachineSite.level().getBlockEntity(flywheel));
        MachineSite.use(new ItemStack(OukaItems.TESLA_PYLON), pylon);
        MachineSite.use(new ItemStack(OukaItems.HAND_CRANK_GENERATOR), crank);
        // Each tick begins with an empty-hand use of the crank, 60 in all.
        for (int i = 0; i < 60; i++) {
            MachineSite.use(ItemStack.EMPTY, crank);
            MachineSite.tick(1);
        }
        // Kept as the baseline that the final check compares against, and read before any crusher
        // exists.
        long banked = bank.stored();
        assertTrue(banked > 0, "banked " + banked);

        MachineSite.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), crusher);
        HydraulicCrusherBlockEntity machine = (HydraulicCrusherBlockEntity) MachineSite.level().getBlockEntity(crusher);
        MachineSite.use(new ItemStack(Items.IRON_INGOT, 2), crusher);
        // CYCLE + 8 ticks gives one full crusher cycle plus eight spare ticks.
        MachineSite.tick(CrusherCycle.CYCLE + 8);
        assertTrue(machine.crushed() >= 1);
        assertTrue(bank.stored() < banked);
    }
}
