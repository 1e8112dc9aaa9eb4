package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.energy.EnergyFormat;

import net.minecraft.network.chat.Component;

/** Hint lines shown for tier-3 generators. */
public final class Tier3B4Hints {

    private Tier3B4Hints() {}

    /** A hint naming the output, formatted as watts from joules per tick. */
    public static Component produces(long joulesPerTick) {
        // The argument is joules per tick, and EnergyFormat.watts turns it into the text shown.
        // The key must exist in the language files.
        return Component.translatable("ouka.heavy.hint.produces", EnergyFormat.watts(joulesPerTick));
    }
}
