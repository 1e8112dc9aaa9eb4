/*
 * Tests two tier-3 machines and the jet mill's client side. The mill test loads one iron dust and
 * ticks without air until the mill reports MISSING_UTILITY, then places a gas compressor three
 * blocks above and runs until one batch finishes. The calciner test needs no utility. The shared
 * helper run() feeds power on each tick. tooltip() renders hover lines under an injected language
 * map, so the asserted strings come only from the keys given there.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralvivio.v1.client.screen.HeavyScreen;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;
import com.ralvivio.v1.industry.heavy.HeavyState;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 34: the supersonic jet mill waits for air, then with a gas compressor on top runs its {@code ouka:process} recipe;
 * the rotary calciner, which needs no utility, runs its shipped recipe too (both by the mod's own numbers); its screen
 * opens and the tooltips say so.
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
            // Gravel is refused and one iron dust is accepted, in one committed transaction.
            assertEquals(0, mill.port().insert(ItemVariant.of(Items.GRAVEL), 1, tx));
            assertEquals(1, mill.port().insert(ItemVariant.of(OukaItems.IRON_DUST), 1, tx));
            tx.commit();
        }
        // Forty powered ticks with no compressor must end in MISSING_UTILITY, not in a finished
        // batch.
        run(mill, null, 40);
        assertEquals(HeavyState.MISSING_UTILITY, mill.state());

        // Its air comes from a gas compressor set on top of it.
        MachineSite.use(new ItemStack(OukaItems.GAS_COMPRESSOR), base.above(3));
        GasCompressorBlockEntity air = assertInstanceOf(GasCompressorBlockEntity.class,
                MachineSite.level().getBlockEntity(base.above(3)));
        // Runs for up to 400 ticks, now also giving the compressor power and water on each tick;
        // run stops early once finished() is non-zero.
        run(mill, air, 400);
        assertEquals(1, mill.finished());
        assertEquals(OukaItems.ULTRAFINE_IRON_POWDER, mill.output().getItem(0).getItem());
        // One dust in must give a stack of exactly JET_MILL_DUST_YIELD.
        assertEquals(Tier3Numbers.JET_MILL_DUST_YIELD, mill.output().getItem(0).getCount());
    }

    @Test
    void rightClickOpensTheMachineScreenOnTheClientAndItStaysOpen() {
        MachineSite.use(new ItemStack(OukaItems.SUPERSONIC_JET_MILL), base);
        // Using the mill with an empty hand must open a HeavyScreen; the screen is read again
        // after 5 ticks and must be the same instance.
        MachineSite.near(base, () -> {
            MachineSite.use(ItemStack.EMPTY, base);
            HeavyScreen screen = assertInstanceOf(HeavyScreen.class, MachineSite.host().minecraft.gui.screen());
            MachineSite.tick(5);
            assertSame(screen, MachineSite.host().minecraft.gui.screen(), "the machine screen closed");
            // Closes the screen so that later tests do not start with it open.
            MachineSite.host().minecraft.setScreen(null);
        });
    }

    @Test
    void itsItemSaysItNeedsAirAndItsPowderNamesTheMill() {
        // The current Language is saved and put back in finally, so the injected four-key map
        // cannot leak into other tests even when an assertion fails.
        Language was = Language.getInstance();
        // Only these keys exist, so each expected line is a format string with its argument filled
        // in, for example "Needs: %s" with "compressed air".
        Language.inject(new Language(Map.of("ouka.heavy.hint.needs", "Needs: %s", "ouka.heavy.utility.air", "compressed air",
                "ouka.heavy.hint.made_by", "Made by: %s", "ouka.heavy.machine.supersonic_jet_mill", "Supersonic Jet Mill")));
        try {
            assertEquals(List.of("Needs: compressed air"), tooltip(OukaItems.SUPERSONIC_JET_MILL));
            assertEquals(List.of("Made by: Supersonic Jet Mill"), tooltip(OukaItems.ULTRAFINE_IRON_POWDER));
        } finally {
            Language.inject(was);
        }
    }

    /** The item's hover lines as the player reads them. */
    private static List<String> tooltip(Item item) {
        // getString flattens each line's component into the text that the injected Language gives
        // it.
        List<String> lines = new ArrayList<>();
        item.appendHoverText(new ItemStack(item), Item.TooltipContext.of(MachineSite.level()), TooltipDisplay.DEFAULT,
                line -> lines.add(line.getString()), TooltipFlag.NORMAL);
        return lines;
    }

    @Test
    void calcinerFiresClayIntoRefractoryBrick() {
        // Twenty blocks east is outside the @AfterEach range, so this test clears its own area in
        // finally.
        BlockPos at = base.east(20);
        try {
            MachineSite.use(new ItemStack(OukaItems.ROTARY_CALCINER), at);
            RotaryCalcinerBlockEntity kiln = assertInstanceOf(RotaryCalcinerBlockEntity.class,
                    MachineSite.level().getBlockEntity(at));
            try (Transaction tx = Transaction.openOuter()) {
                // Exactly CALCINE_CLAY_IN clay and CALCINE_FUEL_IN syngas canisters go in, and
                // each must be fully accepted.
                assertEquals(Tier3Numbers.CALCINE_CLAY_IN,
                        kiln.port().insert(ItemVariant.of(Items.CLAY), Tier3Numbers.CALCINE_CLAY_IN, tx));
                assertEquals(Tier3Numbers.CALCINE_FUEL_IN, kiln.port().insert(
                        ItemVariant.of(OukaItems.SYNTHESIS_GAS_CANISTER), Tier3Numbers.CALCINE_FUEL_IN, tx));
                tx.commit();
            }
            // Powers the kiln on each tick for at most 400 ticks, stopping once it has finished a
            // batch.
            for (int i = 0; i < 400 && kiln.finished() == 0; i++) {
                kiln.receive(kiln.capacity());
                MachineSite.tick(1);
            }
            assertEquals(1, kiln.finished());
            assertEquals(OukaItems.REFRACTORY_BRICK, kiln.output().getItem(0).getItem());
            // One batch must give CALCINE_BRICK_OUT bricks.
            assertEquals(Tier3Numbers.CALCINE_BRICK_OUT, kiln.output().getItem(0).getCount());
        } finally {
            MachineSite.clear(at.offset(-4, 0, -4), at.offset(4, 3, 4));
        }
    }

    /**
     * Runs at most `most` ticks and stops as soon as the mill finishes one batch. On each tick the
     * mill is topped up with its capacity(). When air is non-null, the compressor also gets its
     * capacity() and the water it demands. Passing null is how the no-utility phase runs.
     */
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
