package com.ralvivio.v1.industry.fission;

/**
 * The reactor's rules, as hard numbers.
 *
 * <p>Three quantities are state: <em>power</em> (the current output), <em>temperature</em> (the
 * core's heat) and <em>decay heat</em> (what the core keeps producing after a scram). Each tick the
 * core produces heat in proportion to its power plus the decay heat, loses some of it to coolant
 * and a little to the surroundings, and ramps its power toward what is requested, limited by the
 * fuel it holds. Running too hot scrams the core, which then only restarts once it has cooled and
 * has coolant again.
 *
 * <p>It knows nothing about Minecraft: it gets the tick's requested power and coolant volume and
 * answers how much power came out, how much coolant was used and whether to raise the alarm.
 */
public final class FissionCore {

    public static final long MAX_POWER = 100_000;
    public static final long RAMP = 2_000;
    public static final double HEAT_PER_POWER = 3.0;
    public static final double HEAT_CAPACITY = 250_000.0;
    public static final double COOLING_PER_MB = 1.0;
    public static final double PASSIVE_LOSS = 30.0;
    public static final double T_AMBIENT = 30.0;
    public static final double T_NOMINAL = 330.0;
    public static final double T_ALARM = 600.0;
    public static final double T_SCRAM = 800.0;
    public static final double T_RESTART = 200.0;
    public static final double T_MELT = 1800.0;
    public static final double DECAY_FRACTION = 0.065;
    public static final double DECAY_TICKS = 600.0;
    public static final long STANDBY_COOLANT = 10;

    /** The state after a tick, plus what the controller must show and pump. */
    public record Step(long output, long coolantUsed, boolean alarm, boolean scrammed) {}

    private double coolingFactor = 1.0;
    private long power;
    private double temperature = T_AMBIENT;
    private double decayHeat;
    private boolean scrammed;
    /** The fission energy currently held by the core, in Joules. */
    private long fuel;

    /** Adds fission energy to the core; negative amounts are ignored. */
    public void addFuel(long joules) {
        fuel = Math.max(0, fuel) + Math.max(0, joules);
    }

    /**
     * Advances one tick with this much coolant, returning the power, how much coolant was used,
     * and what to show. When coolant runs out the heat is no longer carried away.
     */
    public Step step(long requested, long coolant) {
        // A scram stores 6.5% of the current fission heat as decay heat before zeroing power; at
        // 50,000 power that is 0.065 × 50,000 × 3 = 9,750 heat per tick.
        if (!scrammed && temperature >= T_SCRAM) {
            scrammed = true;
            decayHeat = DECAY_FRACTION * power * HEAT_PER_POWER;
            power = 0;
        } else if (scrammed && temperature <= T_RESTART && coolant > 0) {
            scrammed = false;
        }

        // Power can only flow while the core is not scrammed and still holds fuel, and never beyond what is left.
        long target = scrammed || fuel <= 0 ? 0 : Math.clamp(requested, 0, Math.min(MAX_POWER, fuel));
        if (scrammed) {
            power = 0;
        } else if (target > power) {
            power = Math.min(target, power + RAMP);
        } else {
            power = Math.max(target, power - RAMP);
        }
        // Caps power at the remaining fuel even when the ramp left it above the target.
        power = Math.min(power, fuel); // burning the fuel is what pulls it down once the rods are spent

        double heat = power * HEAT_PER_POWER + decayHeat;
        // Decay heat falls by a factor of e every 600 ticks, and never reaches zero on its own.
        decayHeat *= Math.exp(-1.0 / DECAY_TICKS);

        // The floor of 1 keeps coolant removing some heat when the core sits at ambient
        // temperature.
        double lift = Math.max(1.0, temperature - T_AMBIENT);
        double perMb = COOLING_PER_MB * coolingFactor; // cooling per mB; a lower factor needs more coolant
        // Coolant is sized as if each mB absorbed 300 degrees of lift; at 10,000 power that is
        // 30,000 / 300 = 100 mB.
        double wanted = heat / (perMb * 300.0);
        long used = (long) Math.min(Math.max(0, coolant), Math.ceil(wanted));
        double removed = perMb * used * lift;
        double passive = PASSIVE_LOSS * (temperature - T_AMBIENT);
        // Temperature never drops below ambient; net heat is spread over HEAT_CAPACITY, so 250,000
        // surplus heat raises it one degree.
        temperature = Math.max(T_AMBIENT, temperature + (heat - removed - passive) / HEAT_CAPACITY);

        fuel = Math.max(0, fuel - power); // the power it burned comes out of the fuel

        boolean alarm = scrammed || temperature >= T_ALARM;
        return new Step(power, used, alarm, scrammed);
    }

    public long power() {
        return power;
    }

    public double temperature() {
        return temperature;
    }

    public boolean scrammed() {
        return scrammed;
    }

    /** The fission energy left in the core, in Joules. */
    public long fuel() {
        return fuel;
    }

    /** How much coolant the next tick will want, for the next ramped power plus the decay heat. */
    public long coolantWanted() {
        // A scrammed core produces no fission power but still draws at least a standby trickle.
        long next = scrammed || fuel <= 0 ? 0 : Math.min(MAX_POWER, power + RAMP);
        double heat = next * HEAT_PER_POWER + decayHeat;
        long wanted = (long) Math.ceil(heat / (COOLING_PER_MB * coolingFactor * 300.0));
        return scrammed ? Math.max(wanted, STANDBY_COOLANT) : wanted;
    }

    public void coolingFactor(double factor) {
        // Zero or negative factors fall back to 1, which keeps the divisions by the factor finite.
        coolingFactor = factor > 0 ? factor : 1.0;
    }

    public double coolingFactor() {
        return coolingFactor;
    }

    /** How much the core is doing, 0..1 — what the core glows with. */
    public double glow() {
        return (double) power / MAX_POWER;
    }

    /**
     * Loaded values are clamped into the ranges step maintains; temperature below ambient and
     * negative fuel or decay heat are raised to their floors.
     */
    public void restore(long power, double temperature, double decayHeat, boolean scrammed, long fuel) {
        this.power = Math.clamp(power, 0, MAX_POWER);
        this.temperature = Math.max(T_AMBIENT, temperature);
        this.decayHeat = Math.max(0.0, decayHeat);
        this.scrammed = scrammed;
        this.fuel = Math.max(0, fuel);
    }

    public double decayHeat() {
        return decayHeat;
    }
}
