/*
 * Places a gas turbine and loads two kerosene canisters through its fuel port. With no pylon
 * nearby, it must stay in STANDBY and produce nothing. A pylon and a crusher holding iron ingots
 * are then placed, and after three crusher cycles the turbine is WORKING, the crusher has crushed,
 * and one canister is left waiting. The order matters, because the standby check only holds before
 * the pylon exists.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;
import com.ralvivio.v1.industry.crusher.CrusherCycle;
import com.ralvivio.v1.industry.crusher.HydraulicCrusherBlockEntity;
import com.ralvivio.v1.industry.heavy.HeavyState;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 35: a fuelled gas turbine stands by off-grid, and on a pylon's network burns canisters to run a crusher. */
class GasTurbineGeneratorTest {
    private final BlockPos turbine = MachineSite.at(14, 0, 0, 0);
    private final BlockPos pylon = MachineSite.at(14, 0, 0, 8);
    private final BlockPos crusher = MachineSite.at(14, 4, 0, 8);

    @AfterEach
    void clear() {
        // The range runs from four blocks short of the turbine to four past the crusher and three
        // up, so it covers all three placed blocks.
        MachineSite.clear(turbine.offset(-4, 0, -4), crusher.offset(4, 3, 4));
    }

    @Test
    void fuelledTurbineFeedsTheGridOnlyWhenLinked() {
        MachineSite.use(new ItemStack(OukaItems.GAS_TURBINE_GENERATOR), turbine);
        GasTurbineGeneratorBlockEntity gen = assertInstanceOf(GasTurbineGeneratorBlockEntity.class,
                MachineSite.level().getBlockEntity(turbine));
        try (Transaction tx = Transaction.openOuter()) {
            // Gravel is refused (0) and both canisters are taken (2), within one committed
            // transaction.
            assertEquals(0, gen.fuelPort().insert(ItemVariant.of(Items.GRAVEL), 1, tx));
            assertEquals(2, gen.fuelPort().insert(ItemVariant.of(OukaItems.KEROSENE_CANISTER), 2, tx));
            tx.commit();
        }
        MachineSite.tick(5);
        assertEquals(HeavyState.STANDBY, gen.state());
        assertEquals(0, gen.produce());

        MachineSite.use(new ItemStack(OukaItems.TESLA_PYLON), pylon);
        MachineSite.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), crusher);
        HydraulicCrusherBlockEntity machine = (HydraulicCrusherBlockEntity) MachineSite.level().getBlockEntity(crusher);
        MachineSite.use(new ItemStack(Items.IRON_INGOT, 4), crusher);
        // Three full crusher cycles give the turbine time to start and the crusher time to finish
        // at least one.
        MachineSite.tick(CrusherCycle.CYCLE * 3);
        assertEquals(HeavyState.WORKING, gen.state());
        assertTrue(machine.crushed() >= 1);
        // Two canisters went in and one is still waiting, so exactly one has left the waiting
        // count.
        assertEquals(1, gen.canistersWaiting());
    }
}
