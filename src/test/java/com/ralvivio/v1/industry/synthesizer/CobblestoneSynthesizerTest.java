/*
 * Tests that a placed cobblestone synthesizer makes nothing while its water tank is only half
 * full, makes one cobblestone once both tanks are full, and stops when every output slot is full.
 * Each test places the machine through MachineSite, finds the fluid storage on its top face and
 * fills both tanks through that one port. It then steps ticks with run, which feeds the machine
 * DRAW before every tick. The site is cleared after each test, so the next one starts from empty
 * ground.
 */
package com.ralvivio.v1.industry.synthesizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 23: the cobblestone synthesizer turns full lava and water tanks into cobblestone, and waits without them. */
class CobblestoneSynthesizerTest {
    private final BlockPos base = MachineSite.at(3, 0, 0, 0);

    @AfterEach
    void clear() {
        // The box spans x and z from -2 to 2 and y from 0 to 3 around base, so the machine is
        // removed whatever it left behind.
        MachineSite.clear(base.offset(-2, 0, -2), base.offset(2, 3, 2));
    }

    @Test
    void fullTanksMakeCobblestoneHalfFullTankDoesNot() {
        ServerLevel level = MachineSite.level();
        MachineSite.use(new ItemStack(OukaItems.COBBLESTONE_SYNTHESIZER), base);
        CobblestoneSynthesizerBlockEntity synth = assertInstanceOf(CobblestoneSynthesizerBlockEntity.class,
                level.getBlockEntity(base));
        // Lava and water both go in through this single top-face port, and the test expects each
        // to land in its own tank.
        Storage<FluidVariant> port = FluidStorage.SIDED.find(level, base, Direction.UP);
        fill(port, Fluids.LAVA, CobblestoneSynthesizerBlockEntity.TANK);
        // Half a tank of water, run for period()+1 ticks, which is long enough for a cycle, must
        // leave the state at NO_FLUID with nothing made, so some water is not enough.
        fill(port, Fluids.WATER, CobblestoneSynthesizerBlockEntity.TANK / 2);
        run(synth, SynthesizerMode.COBBLE.period() + 1);
        assertEquals(SynthesizerState.NO_FLUID, synth.state());
        assertEquals(0, synth.made());

        // Another TANK of water tops the half-full tank up; insert returns the amount it took and
        // that value is ignored, so any excess is simply not taken.
        fill(port, Fluids.WATER, CobblestoneSynthesizerBlockEntity.TANK);
        // Exactly one period, without the extra tick, must yield one cobblestone once both tanks
        // are full.
        run(synth, SynthesizerMode.COBBLE.period());
        assertEquals(1, synth.made());
        assertEquals(Items.COBBLESTONE, synth.output().getItem(0).getItem());
    }

    @Test
    void fullBufferStopsTheMachine() {
        ServerLevel level = MachineSite.level();
        MachineSite.use(new ItemStack(OukaItems.COBBLESTONE_SYNTHESIZER), base);
        CobblestoneSynthesizerBlockEntity synth = (CobblestoneSynthesizerBlockEntity) level.getBlockEntity(base);
        Storage<FluidVariant> port = FluidStorage.SIDED.find(level, base, Direction.UP);
        fill(port, Fluids.LAVA, CobblestoneSynthesizerBlockEntity.TANK);
        fill(port, Fluids.WATER, CobblestoneSynthesizerBlockEntity.TANK);
        // Every output slot gets a stack of 64, cobblestone's maximum stack size, so no slot has
        // room for more.
        for (int i = 0; i < CobblestoneSynthesizerBlockEntity.OUTPUT_SLOTS; i++) {
            synth.output().setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        }
        // Both tanks are full here, so a FULL state rather than NO_FLUID shows that the blocked
        // output alone holds the machine back.
        run(synth, SynthesizerMode.COBBLE.period() + 1);
        assertEquals(SynthesizerState.FULL, synth.state());
        assertEquals(0, synth.made());
    }

    /**
     * Inserts inside its own outer transaction and commits it; a transaction closed without a
     * commit rolls the insert back.
     */
    private static void fill(Storage<FluidVariant> port, Fluid fluid, long droplets) {
        try (Transaction tx = Transaction.openOuter()) {
            port.insert(FluidVariant.of(fluid), droplets, tx);
            tx.commit();
        }
    }

    /**
     * Calls receive(DRAW) before each single tick, so the supply is renewed on every tick of the
     * run rather than once at the start.
     */
    private static void run(CobblestoneSynthesizerBlockEntity synth, int ticks) {
        for (int i = 0; i < ticks; i++) {
            synth.receive(CobblestoneSynthesizerBlockEntity.DRAW);
            MachineSite.tick(1);
        }
    }
}
