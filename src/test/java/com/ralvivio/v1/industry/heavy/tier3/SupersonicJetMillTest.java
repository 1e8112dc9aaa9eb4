package com.ralvivio.v1.industry.heavy.tier3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;
import com.ralvivio.v1.industry.heavy.HeavyState;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 34: the supersonic jet mill waits for air, then with a gas compressor on top runs its {@code ouka:process} recipe;
 * the rotary calciner, which needs no utility, runs its shipped recipe too.
 */
class SupersonicJetMillTest {
    private final BlockPos base = MachineSite.at(10, 0, 0, 0);

    @AfterEach
    void clear() {
        MachineSite.clear(base.offset(-3, 0, -3), base.offset(3, 4, 3));
    }

    @Test
    void millsIronDustIntoUltrafinePowder() {
        MachineSite.use(new ItemStack(OukaItems.SUPERSONIC_JET_MILL), base);
        SupersonicJetMillBlockEntity mill = assertInstanceOf(SupersonicJetMillBlockEntity.class,
                MachineSite.level().getBlockEntity(base));
        try (Transaction tx = Transaction.openOuter()) {
            assertEquals(0, mill.port().insert(ItemVariant.of(Items.GRAVEL), 1, tx));
            assertEquals(1, mill.port().insert(ItemVariant.of(OukaItems.IRON_DUST), 1, tx));
            tx.commit();
        }
        run(mill, null, 40);
        assertEquals(HeavyState.MISSING_UTILITY, mill.state());

        // Its air comes from a gas compressor set on top of it.
        MachineSite.use(new ItemStack(OukaItems.GAS_COMPRESSOR), base.above(3));
        GasCompressorBlockEntity air = assertInstanceOf(GasCompressorBlockEntity.class,
                MachineSite.level().getBlockEntity(base.above(3)));
        run(mill, air, 400);
        assertEquals(1, mill.finished());
        assertEquals(OukaItems.ULTRAFINE_IRON_POWDER, mill.output().getItem(0).getItem());
    }

    @Test
    void calcinerFiresClayIntoRefractoryBrick() {
        BlockPos at = base.east(20);
        try {
            MachineSite.use(new ItemStack(OukaItems.ROTARY_CALCINER), at);
            RotaryCalcinerBlockEntity kiln = assertInstanceOf(RotaryCalcinerBlockEntity.class,
                    MachineSite.level().getBlockEntity(at));
            try (Transaction tx = Transaction.openOuter()) {
                assertEquals(1, kiln.port().insert(ItemVariant.of(Items.CLAY), 1, tx));
                tx.commit();
            }
            for (int i = 0; i < 400 && kiln.finished() == 0; i++) {
                kiln.receive(kiln.capacity());
                MachineSite.tick(1);
            }
            assertEquals(1, kiln.finished());
            assertEquals(OukaItems.REFRACTORY_BRICK, kiln.output().getItem(0).getItem());
        } finally {
            MachineSite.clear(at.offset(-4, 0, -4), at.offset(4, 3, 4));
        }
    }

    private static void run(SupersonicJetMillBlockEntity mill, GasCompressorBlockEntity air, int most) {
        for (int i = 0; i < most && mill.finished() == 0; i++) {
            mill.receive(mill.capacity());
            if (air != null) {
                air.receive(air.capacity());
                air.receiveWater(air.demandWater());
            }
            MachineSite.tick(1);
        }
    }
}
