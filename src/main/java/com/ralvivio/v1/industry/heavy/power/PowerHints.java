package com.ralvivio.v1.industry.heavy.power;

import com.ralvivio.v1.industry.energy.EnergyFormat;

import net.minecraft.network.chat.Component;

/** Hint lines for the power machines' descriptions. */
public final class PowerHints {
    private PowerHints() {}

    /** How much power a block produces. */
    public static Component produces(long jPerTick) {
        // The number is formatted as a power figure; the translation key supplies the wording.
        return Component.translatable("ouka.heavy.power.hint.produces",
                EnergyFormat.watts(jPerTick));
    }

    /** What a store holds and how fast it charges or discharges. */
    public static Component stores(long j, long rate) {
        return Component.translatable("ouka.heavy.power.hint.stores", EnergyFormat.joules(j),
                EnergyFormat.watts(rate));
    }

    /** How much water a block offers per tick. */
    public static Component offersWater(long milliBuckets) {
        // Passed as a raw number; the translation decides the unit text.
        return Component.translatable("ouka.heavy.power.hint.offers_water", milliBuckets);
    }

    /** The range within which a block lists machines. */
    public static Component lists(int blocks) {
        return Component.translatable("ouka.heavy.power.hint.lists", blocks);
    }
}
