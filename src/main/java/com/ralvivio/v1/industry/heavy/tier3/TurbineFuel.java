package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.common.registry.OukaItems;

import net.minecraft.world.item.ItemStack;

/**
 * Gas-turbine fuel values per canister.
 */
public final class TurbineFuel {

    /**
     * Joules per canister; joules() hands these back unchanged, so each must stay above zero or
     * isFuel() will treat the canister as non-fuel.
     */
    private static final long KEROSENE_J = 60_000_000L;
    private static final long GASOLINE_J = 45_000_000L;
    private static final long SYNGAS_J = 30_000_000L;

    private TurbineFuel() {}

    /** Combustion energy in joules, <b>0</b> for non-fuel. */
    public static long joules(ItemStack stack) {
        // Checked in a fixed order and the first match wins, so an item counts as at most one
        // fuel.
        if (stack.is(OukaItems.KEROSENE_CANISTER)) {
            return KEROSENE_J;
        } else if (stack.is(OukaItems.GASOLINE_CANISTER)) {
            return GASOLINE_J;
        } else if (stack.is(OukaItems.SYNTHESIS_GAS_CANISTER)) {
            return SYNGAS_J;
        } else {
            // Zero is the non-fuel sentinel that isFuel() tests against.
            return 0L;
        }
    }

    /** Whether the stack yields any combustion energy. */
    public static boolean isFuel(ItemStack stack) {
        // Rests on joules() returning 0 for any stack it does not recognise.
        return joules(stack) > 0L;
    }
}
