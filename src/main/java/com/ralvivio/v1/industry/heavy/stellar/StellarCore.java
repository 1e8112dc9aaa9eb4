package com.ralvivio.v1.industry.heavy.stellar;

import com.ralvivio.v1.industry.heavy.power.PowerMath;
import com.ralvivio.v1.industry.heavy.power.SunPhase;

/**
 * Pure reactor state machine – no level access, no players, no grid access.
 * Charges a capacitor, ignites once the capacitor is full and both vacuum and
 * coolant are present, then burns helium-3 (or deuterium fuel once helium is
 * gone) into power. Losing vacuum or coolant while hot holds the plasma for a
 * limited window before quenching.
 */
public final class StellarCore {
    private SunPhase phase = SunPhase.COLD;
    private long capacitor;
    private long fuel;
    /** Helium-3 energy store, burned before {@link #fuel}. */
    private long helium;
    /** Current output per tick. */
    private long power;
    private int pulse;
    private int burn;
    private int hold;
    private boolean hot;
    private long chargeAsk;

    public static long heliumCost(long power) {
        // power×(1+power×8e-8), split into quotient and remainder so the
        // quadratic term doesn't need power×power
        long p = Math.max(0L, power);
        long q = p / StellarNumbers.HELIUM_DIVISOR;
        long r = p % StellarNumbers.HELIUM_DIVISOR;
        return p
                + StellarNumbers.HELIUM_LOAD * (q * p)
                + StellarNumbers.HELIUM_LOAD * (r * q)
                + StellarNumbers.HELIUM_LOAD * (r * r) / StellarNumbers.HELIUM_DIVISOR;
    }

    /** One tick of physics. Returns the current output. */
    public long step(boolean vacuum, boolean coolant, boolean scram, long request) {
        if (scram) {
            quench();
            phase = SunPhase.SCRAM;
            return 0L;
        }
        // SCRAM, STARVED, COLD and CHARGING all fall to idle, which picks the next phase from the
        // current inputs.
        switch (phase) {
            case BURNING -> burning(vacuum, coolant, request);
            case IGNITING -> igniting(vacuum, coolant);
            case NO_VACUUM, NO_COOLANT -> waiting(vacuum, coolant);
            default -> idle(vacuum, coolant);
        }
        return power;
    }

    private void idle(boolean vacuum, boolean coolant) {
        power = 0L;
        // Without fuel or helium, STARVED is kept instead of turning back into COLD.
        if (total() <= 0L) {
            if (phase != SunPhase.STARVED) {
                phase = SunPhase.COLD;
            }
            return;
        }
        // Ignition needs the capacitor full, 25,950,000,000,000 J.
        if (capacitor < StellarNumbers.CAPACITOR) {
            phase = SunPhase.CHARGING;
            return;
        }
        if (!vacuum) {
            phase = SunPhase.NO_VACUUM;
            return;
        }
        if (!coolant) {
            phase = SunPhase.NO_COOLANT;
            return;
        }
        // Ignition starts on this same tick, so the first pulse is not lost.
        phase = SunPhase.IGNITING;
        pulse = 0;
        igniting(vacuum, coolant);
    }

    private void igniting(boolean vacuum, boolean coolant) {
        if (!vacuum || !coolant) {
            pulse = 0;
            // Losing either ring resets the pulse count, so ignition restarts from zero.
            phase = vacuum ? SunPhase.NO_COOLANT : SunPhase.NO_VACUUM;
            return;
        }
        // each ignition tick drains part of the capacitor
        capacitor = Math.max(0L, capacitor - StellarNumbers.PULSE_DRAW);
        pulse++;
        if (pulse >= StellarNumbers.PULSE_TICKS) {
            phase = SunPhase.BURNING;
            hot = true;
            burn = 0;
            pulse = 0;
        }
    }

    private void waiting(boolean vacuum, boolean coolant) {
        // A core no longer hot has no plasma to hold and just re-evaluates from idle.
        if (!hot) {
            idle(vacuum, coolant);
            return;
        }
        // resumption is instant when both rings close again
        power = 0L;
        if (vacuum && coolant) {
            phase = SunPhase.BURNING;
            hold = 0;
            return;
        }
        hold--;
        // hold is set to 200 when burning loses a ring, so the plasma survives about 200 ticks
        // before quenching.
        if (hold <= 0) {
            quench();   // the hold window ran out
            idle(vacuum, coolant);
            return;
        }
        phase = vacuum ? SunPhase.NO_COOLANT : SunPhase.NO_VACUUM;
    }

    private void burning(boolean vacuum, boolean coolant, long request) {
        if (total() <= 0L) {
            quench();
            phase = SunPhase.STARVED;
            return;
        }
        if (!vacuum || !coolant) {
            hold = StellarNumbers.HOLD_TICKS;
            power = 0L;
            phase = vacuum ? SunPhase.NO_COOLANT : SunPhase.NO_VACUUM;
            return;
        }
        burn = Math.min(burn + 1, StellarNumbers.BURN_UP_TICKS);
        // output available so far rises with the burn-up ramp
        long ramp = StellarNumbers.STELLAR_SCALE
                * (StellarNumbers.UNIT_NAMEPLATE * burn / StellarNumbers.BURN_UP_TICKS);
        // Power is bounded by request, the ramp and what the store can pay: helium via heliumReach
        // while any helium is left, otherwise the fuel itself.
        long targetPower = Math.clamp(request, 0L, Math.min(ramp, helium > 0L ? heliumReach() : fuel));
        // Rise per tick is a quarter of the request, with a floor of 34600 × 10,000 J, so a small
        // request still climbs.
        long slewUnit = Math.max(request / StellarNumbers.STELLAR_SCALE / StellarNumbers.SLEW_DIVISOR,
                StellarNumbers.UNIT_SLEW_FLOOR);
        long slewPerTick = StellarNumbers.STELLAR_SCALE * slewUnit;
        if (targetPower > power) {
            power = Math.min(targetPower, power + slewPerTick);
        } else {
            power = targetPower;   // instantaneous decrease
        }
        // helium is burned first, deuterium fuel after
        if (helium > 0L) {
            // Clamped at zero because the helium cost of power can exceed the remaining store by
            // rounding.
            helium = Math.max(0L, helium - heliumCost(power));
        } else {
            fuel -= power;
        }
    }

    /**
     * The largest power whose {@link #heliumCost} the current helium store can
     * pay for one tick, found by binary search up to the rated output.
     */
    private long heliumReach() {
        long low = 0L;
        long high = StellarNumbers.NAMEPLATE;
        while (low < high) {
            // Rounding mid up keeps the search moving when low = high - 1; the result is the
            // largest affordable power.
            long mid = (low + high + 1L) >>> 1;
            if (heliumCost(mid) <= helium) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    private void quench() {
        hot = false;
        burn = 0;
        hold = 0;
        pulse = 0;
        power = 0L;
    }

    /** Whether the capacitor still wants energy. */
    public boolean charging() {
        return !hot && total() > 0L
                && capacitor < StellarNumbers.CAPACITOR
                && phase != SunPhase.IGNITING && phase != SunPhase.SCRAM
                && phase != SunPhase.STARVED;
    }

    /**
     * How much the capacitor will accept this tick. The ask rises each tick up
     * to a ceiling and halves under brown-out down to a floor.
     */
    public long chargeDemand(boolean brownOut) {
        if (!charging()) {
            chargeAsk = 0L;
            return 0L;
        }
        chargeAsk = brownOut
                ? Math.max(StellarNumbers.CHARGE_FLOOR, chargeAsk / 2L)
                : Math.min(StellarNumbers.CHARGE_RATE, chargeAsk + StellarNumbers.CHARGE_STEP);
        // Never asks for more than the room left in the capacitor.
        return Math.min(chargeAsk, StellarNumbers.CAPACITOR - capacitor);
    }

    public void charge(long joules) {
        // Negative input is ignored and the capacitor saturates at its full value.
        capacitor = Math.min(StellarNumbers.CAPACITOR, capacitor + Math.max(0L, joules));
    }

    public void addFuel(long joules) {
        fuel = PowerMath.add(Math.max(0L, fuel), Math.max(0L, joules));
    }

    public void addHelium(long joules) {
        helium = PowerMath.add(Math.max(0L, helium), Math.max(0L, joules));
    }

    public boolean wantsFuel() {
        return fuel < StellarNumbers.REFUEL_BELOW;
    }

    public boolean wantsHelium() {
        return helium < StellarNumbers.HELIUM_REFUEL_BELOW;
    }

    public SunPhase phase() { return phase; }

    public long capacitor() { return capacitor; }

    public long fuel() { return fuel; }

    /** Helium-3 content (separate store from {@link #fuel()}). */
    public long helium() { return helium; }

    public long total() { return PowerMath.add(Math.max(0L, fuel), Math.max(0L, helium)); }

    public long power() { return power; }

    public int pulse() { return pulse; }

    public int burn() { return burn; }

    public int hold() { return hold; }

    public boolean hot() { return hot; }

    public int outputPermille() { return PowerMath.permille(power, StellarNumbers.NAMEPLATE); }

    public int burnPermille() { return PowerMath.permille(burn, StellarNumbers.BURN_UP_TICKS); }

    public void restore(
            SunPhase loadedPhase,
            long loadedCapacitor,
            long loadedFuel,
            long loadedHelium,
            long loadedPower,
            int loadedPulse,
            int loadedBurn,
            int loadedHold,
            boolean loadedHot) {
        // Loaded values are clamped to the ranges the state machine keeps, so a damaged save
        // cannot push pulse, burn or hold past their limits.
        helium = Math.max(0L, loadedHelium);
        phase = loadedPhase;
        capacitor = Math.clamp(loadedCapacitor, 0L, StellarNumbers.CAPACITOR);
        fuel = Math.max(0L, loadedFuel);
        power = Math.clamp(loadedPower, 0L, StellarNumbers.NAMEPLATE);
        pulse = Math.clamp(loadedPulse, 0, StellarNumbers.PULSE_TICKS);
        burn = Math.clamp(loadedBurn, 0, StellarNumbers.BURN_UP_TICKS);
        hold = Math.clamp(loadedHold, 0, StellarNumbers.HOLD_TICKS);
        hot = loadedHot;
        chargeAsk = 0L;
    }

    public void setHelium(long joules) {
        helium = Math.max(0L, joules);
    }

    public void setCapacitor(long joules) {
        capacitor = Math.clamp(joules, 0L, StellarNumbers.CAPACITOR);
    }

    /** Skip charging and ignition: start burning the given fuel at full burn-up. */
    public void ignite(long fuelJoules) {
        // Clearing helium makes burning draw from the given fuel only.
        helium = 0L;
        phase = SunPhase.BURNING;
        hot = true;
        burn = StellarNumbers.BURN_UP_TICKS;
        capacitor = 0L;
        power = 0L;
        pulse = 0;
        hold = 0;
        fuel = Math.max(0L, fuelJoules);
    }
}
