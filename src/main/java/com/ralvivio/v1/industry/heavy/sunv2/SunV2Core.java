/*
 * Advances a fusion reactor one tick per step call with no world access: step dispatches on the
 * phase, and handlers may chain within a tick, idle into igniting and waiting into idle. Energy
 * arrives separately through chargeDemand and charge, and fuel through addFuel and addHelium.
 * Helium burns first, deuterium only once helium is zero, and the hot flag outlasts the phase, so
 * a short loss of vacuum or coolant resumes burning without reigniting.
 */
package com.ralvivio.v1.industry.heavy.sunv2;

import static com.ralvivio.v1.industry.heavy.sunv2.SunV2Numbers.BURN_UP_TICKS;
import static com.ralvivio.v1.industry.heavy.sunv2.SunV2Numbers.CAPACITOR;
import static com.ralvivio.v1.industry.heavy.sunv2.SunV2Numbers.HOLD_TICKS;
import static com.ralvivio.v1.industry.heavy.sunv2.SunV2Numbers.NAMEPLATE;
import static com.ralvivio.v1.industry.heavy.sunv2.SunV2Numbers.PULSE_TICKS;
import static com.ralvivio.v1.industry.heavy.sunv2.SunV2Numbers.REACTOR_SCALE;

import com.ralvivio.v1.industry.heavy.power.PowerMath;
import com.ralvivio.v1.industry.heavy.power.SunPhase;

/**
 * The sun V2's reactor state machine, no level, players or grid: charges a capacitor, ignites once it is full with
 * vacuum and coolant present, then burns helium-3 (or deuterium once helium is gone) into power. Losing vacuum or
 * coolant while hot holds the plasma for {@link SunV2Numbers#HOLD_TICKS} before quenching.
 */
public final class SunV2Core {
    private SunPhase phase = SunPhase.COLD;
    private long capacitor;
    private long fuel;
    private long helium;
    private long power;
    private int pulse;
    /**
     * Kept across a hold, so output ramps back from where it was.
     */
    private int burn;
    private int hold;
    private boolean hot;
    private long chargeAsk;

    /** {@code p + HELIUM_LOAD * p² / HELIUM_DIVISOR}, the square split into quotient and remainder. */
    private static long heliumCost(long power) {
        // Negative power costs nothing. With p as q*D + r, p²/D equals q*p + r*q + r*r/D without
        // forming p²; for D of 10 and p of 25 that is 50 + 10 + 2 = 62, which is 625/10 rounded
        // down.
        long p = Math.max(0L, power);
        long q = p / SunV2Numbers.HELIUM_DIVISOR;
        long r = p % SunV2Numbers.HELIUM_DIVISOR;
        long k = SunV2Numbers.HELIUM_LOAD;
        return p + k * (q * p) + k * (r * q) + k * (r * r) / SunV2Numbers.HELIUM_DIVISOR;
    }

    /** One tick of physics. Returns the current output. */
    public long step(boolean vacuum, boolean coolant, boolean scram, long request) {
        // The SCRAM phase falls to idle on the next step without scram.
        if (scram) {
            quench();
            phase = SunPhase.SCRAM;
            return 0L;
        }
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
        // STARVED is kept while both stores are empty, and any other phase becomes COLD.
        if (total() <= 0L) {
            if (phase != SunPhase.STARVED) {
                phase = SunPhase.COLD;
            }
            return;
        }
        // The first missing condition, in this order, names the phase.
        if (capacitor < CAPACITOR) {
            phase = SunPhase.CHARGING;
        } else if (!vacuum) {
            phase = SunPhase.NO_VACUUM;
        } else if (!coolant) {
            phase = SunPhase.NO_COOLANT;
        } else {
            phase = SunPhase.IGNITING;
            pulse = 0;
            igniting(vacuum, coolant);
        }
    }

    private void igniting(boolean vacuum, boolean coolant) {
        // Pulse progress is lost, and hot is still false, so the next step goes through waiting
        // straight to idle, which wants a full capacitor again.
        if (!vacuum || !coolant) {
            pulse = 0;
            phase = vacuum ? SunPhase.NO_COOLANT : SunPhase.NO_VACUUM;
            return;
        }
        capacitor = Math.max(0L, capacitor - SunV2Numbers.PULSE_DRAW);
        if (++pulse >= PULSE_TICKS) {
            phase = SunPhase.BURNING;
            hot = true;
            burn = 0;
            pulse = 0;
        }
    }

    private void waiting(boolean vacuum, boolean coolant) {
        if (!hot) {
            idle(vacuum, coolant);
            return;
        }
        power = 0L;
        // Burning resumes with burn unchanged, skipping ignition.
        if (vacuum && coolant) {
            phase = SunPhase.BURNING;
            hold = 0;
            return;
        }
        // burning set hold to HOLD_TICKS, so the plasma survives HOLD_TICKS - 1 waiting ticks and
        // is quenched on the next, with idle run in the same tick.
        if (--hold <= 0) {
            quench();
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
            hold = HOLD_TICKS;
            power = 0L;
            phase = vacuum ? SunPhase.NO_COOLANT : SunPhase.NO_VACUUM;
            return;
        }
        burn = Math.min(burn + 1, BURN_UP_TICKS);
        // burn scales the unit nameplate before REACTOR_SCALE multiplies it, so the limit climbs
        // in whole REACTOR_SCALE steps up to REACTOR_SCALE * UNIT_NAMEPLATE.
        long ramp = REACTOR_SCALE * (SunV2Numbers.UNIT_NAMEPLATE * burn / BURN_UP_TICKS);
        // With no helium the limit is the fuel left, so the subtraction below never takes fuel
        // negative.
        long target = Math.clamp(request, 0L, Math.min(ramp, helium > 0L ? heliumReach() : fuel));
        // Rises by a quarter of the request per tick, never by less than the slew floor; falls at once.
        long slew = REACTOR_SCALE * Math.max(request / REACTOR_SCALE / SunV2Numbers.SLEW_DIVISOR,
                SunV2Numbers.UNIT_SLEW_FLOOR);
        power = target > power ? Math.min(target, power + slew) : target;
        // Helium pays the quadratic cost, and deuterium pays one joule per unit of power.
        if (helium > 0L) {
            helium = Math.max(0L, helium - heliumCost(power));
        } else {
            fuel -= power;
        }
    }

    /** The largest power whose helium cost the store can pay for one tick, up to the nameplate. */
    private long heliumReach() {
        // Rounding mid up keeps the search moving when low and high are adjacent; heliumCost(0) is
        // zero, so the result is never below 0.
        long low = 0L;
        long high = NAMEPLATE;
        while (low < high) {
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

    private boolean charging() {
        return !hot && total() > 0L && capacitor < CAPACITOR
                && phase != SunPhase.IGNITING && phase != SunPhase.SCRAM && phase != SunPhase.STARVED;
    }

    /** How much the capacitor accepts this tick: the ask rises a step a tick, halves under brown-out. */
    public long chargeDemand(boolean brownOut) {
        // Outside the charging window the ask resets, so each charging run ramps from CHARGE_STEP
        // again.
        if (!charging()) {
            chargeAsk = 0L;
            return 0L;
        }
        // From zero the ask goes to CHARGE_STEP, then twice that, and so on up to CHARGE_RATE; a
        // brown-out halves it, never below CHARGE_FLOOR.
        chargeAsk = brownOut
                ? Math.max(SunV2Numbers.CHARGE_FLOOR, chargeAsk / 2L)
                : Math.min(SunV2Numbers.CHARGE_RATE, chargeAsk + SunV2Numbers.CHARGE_STEP);
        return Math.min(chargeAsk, CAPACITOR - capacitor);
    }

    public void charge(long joules) {
        // Anything past a full capacitor is dropped.
        capacitor = Math.min(CAPACITOR, capacitor + Math.max(0L, joules));
    }

    public void addFuel(long joules) {
        fuel = PowerMath.add(Math.max(0L, fuel), Math.max(0L, joules));
    }

    public void addHelium(long joules) {
        helium = PowerMath.add(Math.max(0L, helium), Math.max(0L, joules));
    }

    public boolean wantsFuel() {
        return fuel < SunV2Numbers.REFUEL_BELOW;
    }

    public boolean wantsHelium() {
        return helium < SunV2Numbers.HELIUM_REFUEL_BELOW;
    }

    public SunPhase phase() { return phase; }

    public long capacitor() { return capacitor; }

    public long fuel() { return fuel; }

    public long helium() { return helium; }

    private long total() { return PowerMath.add(Math.max(0L, fuel), Math.max(0L, helium)); }

    public long power() { return power; }

    public int pulse() { return pulse; }

    public int burn() { return burn; }

    public int hold() { return hold; }

    public boolean hot() { return hot; }

    public int outputPermille() { return PowerMath.permille(power, NAMEPLATE); }

    public int burnPermille() { return PowerMath.permille(burn, BURN_UP_TICKS); }

    /** Loads saved state, clamped to the ranges the machine keeps. */
    public void restore(SunPhase loadedPhase, long loadedCapacitor, long loadedFuel, long loadedHelium,
            long loadedPower, int loadedPulse, int loadedBurn, int loadedHold, boolean loadedHot) {
        // The ask restarts at zero, so charging ramps up again after a load.
        phase = loadedPhase;
        capacitor = Math.clamp(loadedCapacitor, 0L, CAPACITOR);
        fuel = Math.max(0L, loadedFuel);
        helium = Math.max(0L, loadedHelium);
        power = Math.clamp(loadedPower, 0L, NAMEPLATE);
        pulse = Math.clamp(loadedPulse, 0, PULSE_TICKS);
        burn = Math.clamp(loadedBurn, 0, BURN_UP_TICKS);
        hold = Math.clamp(loadedHold, 0, HOLD_TICKS);
        hot = loadedHot;
        chargeAsk = 0L;
    }
}
