package com.ralvivio.v1.industry.heavy.power;

/**
 * The plasma state of a fusion reactor.
 *
 * <p>A cold cell with fuel first charges its capacitor, then ignites over
 * {@link #PULSE_TICKS} ticks while drawing the capacitor down, then burns. Burning output
 * ramps up to {@link #NAMEPLATE} over {@link #BURN_UP_TICKS} ticks and follows the grid's
 * request. Helium-3 is burned before deuterium.
 *
 * <p>A burning cell that loses its vacuum or coolant waits up to {@link #HOLD_TICKS} ticks
 * and resumes if both return; a longer outage quenches it. A scram quenches at once.
 */
public final class FusionCore {
    /** Rated output in J/t – 250 MW. */
    public static final long NAMEPLATE = 250_000_000L;

    /** Output at which each joule emitted costs {@code 1 + HELIUM_LOAD} joules of helium-3. */
    public static final long HELIUM_REFERENCE = 50_000_000L;

    /** Capacitor charge needed before ignition. */
    public static final long CAPACITOR = 750_000_000L;

    /** How many ticks ignition takes. */
    public static final int PULSE_TICKS = 100;

    /** Capacitor drain per ignition tick. */
    public static final long PULSE_DRAW = 7_500_000L;

    /** Ticks to ramp from ignition to nameplate output: 30s. */
    public static final int BURN_UP_TICKS = 600;

    /** How long a hot plasma waits out a vacuum or coolant loss before quenching. */
    public static final int HOLD_TICKS = 200;
    /**
     * Deuterium and helium-3 sizes for one unit of fuel, in joules; REFUEL_BELOW is half a
     * deuterium unit.
     */
    public static final long DEUTERIUM_JOULES = 300_000_000_000L;
    public static final long HELIUM_JOULES = 600_000_000_000L;

    /** Below this the cell wants more deuterium or helium-3. */
    public static final long REFUEL_BELOW = 150_000_000_000L;

    /** Extra helium-3 cost factor; see {@link #heliumCost}. */
    public static final long HELIUM_LOAD = 4;

    /** Largest capacitor charge ask per tick… */
    public static final long CHARGE_RATE = 250_000;
    /** …how much the ask grows per tick (see {@link #chargeDemand})… */
    public static final long CHARGE_STEP = 5_000;
    /** …and the smallest ask during a brown-out. */
    public static final long CHARGE_FLOOR = 1_000;

    /**
     * How far the output may rise in one tick: {@code max(request / SLEW_DIVISOR, SLEW_FLOOR)}.
     * A drop is not limited.
     */
    public static final long SLEW_DIVISOR = 4;
    public static final long SLEW_FLOOR = 10_000;

    /**
     * A new cell starts COLD with no fuel, an empty capacitor and no plasma.
     */
    private SunPhase phase = SunPhase.COLD;
    /** Joules in the ignition capacitor. */
    private long capacitor;
    /** Deuterium fuel, in joules. */
    private long fuel;
    /** Helium-3 fuel, in joules; burned before deuterium. */
    private long helium;
    /** Output this tick. */
    private long power;
    /**
     * Ignition ticks done, 0..PULSE_TICKS; reset on abort and on reaching BURNING.
     */
    private int pulse;
    /**
     * Burn-up ticks, 0..BURN_UP_TICKS; scales the output cap linearly.
     */
    private int burn;
    /**
     * Ticks left in a vacuum or coolant outage; set to HOLD_TICKS when the outage begins.
     */
    private int hold;
    /** Whether the plasma is still lit. */
    private boolean hot;
    /** Last tick's capacitor ask, for the brown-out backoff; see {@link #chargeDemand}. */
    private long chargeAsk;

    /**
     * One server tick of the plasma.
     *
     * @param request the output the grid asks for (J/t). Output rises toward it by at most
     *     the slew per tick and drops to it at once.
     * @return joules emitted this tick
     */
    public long step(boolean vacuum, boolean coolant, boolean scram, long request) {
        // A scram wins over every other input and leaves the cell in SCRAM, which idle then
        // handles next tick.
        if (scram) {
            quench();
            phase = SunPhase.SCRAM;
            return 0;
        }
        switch (phase) {
            case BURNING -> burning(vacuum, coolant, request);
            case IGNITING -> igniting(vacuum, coolant);
            case NO_VACUUM, NO_COOLANT -> waiting(vacuum, coolant);
            // COLD, CHARGING, STARVED and SCRAM all fall through to idle, which re-derives the
            // phase from fuel, capacitor and environment.
            default -> idle(vacuum, coolant);
        }
        return power;
    }

    private void idle(boolean vacuum, boolean coolant) {
        power = 0;
        // A dry cell keeps STARVED rather than being relabelled COLD.
        if (total() <= 0) {
            if (phase != SunPhase.STARVED) {
                phase = SunPhase.COLD;
            }
            return;
        }
        // Capacitor is checked before vacuum and coolant, so a cell reports CHARGING until full,
        // whatever else is missing.
        if (capacitor < CAPACITOR) {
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
        // Ready: start igniting this tick.
        phase = SunPhase.IGNITING;
        pulse = 0;
        // Running the first ignition tick now means ignition completes in exactly PULSE_TICKS
        // calls from the tick it starts.
        igniting(vacuum, coolant);
    }

    private void igniting(boolean vacuum, boolean coolant) {
        if (!vacuum || !coolant) { // losing either aborts the ignition
            pulse = 0;
            // The phase names whichever is missing, with vacuum taking priority when both are
            // gone.
            phase = vacuum ? SunPhase.NO_COOLANT : SunPhase.NO_VACUUM;
            return;
        }
        capacitor = Math.max(0, capacitor - PULSE_DRAW);
        pulse++;
        if (pulse >= PULSE_TICKS) {
            phase = SunPhase.BURNING;
            hot = true;
            burn = 0;
            pulse = 0;
        }
    }

    private void waiting(boolean vacuum, boolean coolant) {
        // A cell in NO_VACUUM or NO_COOLANT without plasma only got there from idle or igniting,
        // so it just retries the start.
        if (!hot) { // no plasma to keep: start over
            idle(vacuum, coolant);
            return;
        }
        power = 0;
        if (vacuum && coolant) {
            phase = SunPhase.BURNING; // the plasma is still lit – resume
            hold = 0;
            return;
        }
        // Holding HOLD_TICKS when the outage began means a quench on the 200th waiting tick.
        hold--;
        if (hold <= 0) { // waited too long
            quench();
            // After a quench idle runs at once, usually landing in CHARGING since ignition drained
            // the capacitor.
            idle(vacuum, coolant);
            return;
        }
        phase = vacuum ? SunPhase.NO_COOLANT : SunPhase.NO_VACUUM;
    }

    private void burning(boolean vacuum, boolean coolant, long request) {
        if (total() <= 0) {
            quench();
            phase = SunPhase.STARVED;
            return;
        }
        if (vacuum && coolant) {
            burn = Math.min(burn + 1, BURN_UP_TICKS);
            // Example: after 150 ticks of burn the cap is 250 MW × 150 / 600 = 62.5 MW.
            long available = NAMEPLATE * burn / BURN_UP_TICKS; // the burn-up ramp
            // While helium-3 remains, output is also capped by what its non-linear cost can cover;
            // deuterium costs one joule per joule.
            long target = Math.clamp(request, 0, Math.min(available, helium > 0 ? heliumReach() : fuel));
            // The slew follows the request, not the current output, so a larger request also ramps
            // faster.
            long slew = Math.max(request / SLEW_DIVISOR, SLEW_FLOOR);
            if (target > power) {
                power = Math.min(target, power + slew);
            } else {
                power = target;
            }
            if (helium > 0) {
                // Helium-3 is floored at zero; once it runs out the next tick switches to
                // deuterium.
                helium = Math.max(0, helium - heliumCost(power));
            } else {
                // Safe from going negative because target was clamped to fuel.
                fuel -= power;
            }
            return;
        }
        // Vacuum or coolant lost: output stops and the hold countdown starts.
        hold = HOLD_TICKS;
        power = 0;
        phase = vacuum ? SunPhase.NO_COOLANT : SunPhase.NO_VACUUM;
    }

    /**
     * Helium-3 consumed to emit {@code p}: {@code p × (1 + HELIUM_LOAD × p / HELIUM_REFERENCE)},
     * computed from the quotient and remainder of {@code p / HELIUM_REFERENCE}.
     */
    public static long heliumCost(long p) {
        p = Math.max(0, p);
        // Splitting p into quotient and remainder of HELIUM_REFERENCE keeps p × p from overflowing
        // at nameplate. Example: p = 50 MW gives 50 + 200 = 250 MJ, five times p.
        long labLoad = p / HELIUM_REFERENCE;
        long labCost = labLoad * p * HELIUM_LOAD;
        long hiLoad = (p % HELIUM_REFERENCE) * p * HELIUM_LOAD / HELIUM_REFERENCE;
        return p + labCost + hiLoad;
    }

    /** The highest output, up to nameplate, whose helium-3 cost the stored helium-3 covers. */
    private long heliumReach() {
        long lo = 0;
        long hi = NAMEPLATE;
        while (lo < hi) {
            // Rounding the midpoint up keeps lo = mid from looping forever; this relies on
            // heliumCost rising with p.
            long mid = (lo + hi + 1) >>> 1;
            if (heliumCost(mid) <= helium) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return lo;
    }

    private void quench() {
        hot = false;
        burn = 0;
        hold = 0;
        pulse = 0;
        power = 0;
    }

    /** Whether this cell is charging its capacitor. */
    public boolean charging() {
        // Not charging while hot, so a paused burning cell never draws charge.
        return !hot && total() > 0 && capacitor < CAPACITOR
                && phase != SunPhase.IGNITING && phase != SunPhase.SCRAM
                && phase != SunPhase.STARVED;
    }

    /**
     * What the capacitor asks of the grid this tick. The ask grows by {@link #CHARGE_STEP}
     * per tick up to {@link #CHARGE_RATE}; during a brown-out it halves, down to
     * {@link #CHARGE_FLOOR}. It never exceeds the capacitor's free room.
     */
    public long chargeDemand(boolean shed) {
        if (!charging()) {
            chargeAsk = 0;
            return 0;
        }
        // A brown-out halves the ask each tick but never goes below CHARGE_FLOOR; recovery climbs
        // back by CHARGE_STEP.
        chargeAsk = shed ? Math.max(CHARGE_FLOOR, chargeAsk / 2)
                : Math.min(CHARGE_RATE, chargeAsk + CHARGE_STEP);
        return Math.min(chargeAsk, CAPACITOR - capacitor);
    }

    /** Joules accepted into the capacitor this tick. */
    public void charge(long j) {
        capacitor = Math.min(CAPACITOR, capacitor + Math.max(0, j));
    }

    public void addFuel(long j) {
        // Saturates instead of wrapping when adding large amounts.
        fuel = PowerMath.add(Math.max(0, fuel), Math.max(0, j));
    }

    public void addHelium(long j) {
        helium = PowerMath.add(Math.max(0, helium), Math.max(0, j));
    }

    /** Whether deuterium is below {@link #REFUEL_BELOW}. */
    public boolean wantsFuel() {
        return fuel < REFUEL_BELOW;
    }

    public boolean wantsHelium() {
        return helium < REFUEL_BELOW;
    }

    public SunPhase phase() {
        return phase;
    }

    public long capacitor() {
        return capacitor;
    }

    public long fuel() {
        return fuel;
    }

    public long helium() {
        return helium;
    }

    public long total() {
        return PowerMath.add(Math.max(0, fuel), Math.max(0, helium));
    }

    public long power() {
        return power;
    }

    public int pulse() {
        return pulse;
    }

    public int burn() {
        return burn;
    }

    public int hold() {
        return hold;
    }

    public boolean hot() {
        return hot;
    }

    /** Output as 0..1000 of {@link #NAMEPLATE}. */
    public int outputPermille() {
        return PowerMath.permille(power, NAMEPLATE);
    }

    /** Burn-up progress, 0..1000 of {@link #BURN_UP_TICKS}. */
    public int burnPermille() {
        return PowerMath.permille(burn, BURN_UP_TICKS);
    }

    /** Restore from a save without helium-3. */
    public void restore(SunPhase p, long cap, long fuel, long power, int pulse, int burn,
                        int hold, boolean hot) {
        restore(p, cap, fuel, 0, power, pulse, burn, hold, hot);
    }

    /** Restore from a save, clamping each value to its range. */
    public void restore(SunPhase p, long cap, long fuel, long helium, long power,
                        int pulse, int burn, int hold, boolean hot) {
        // Helium-3 is set first; the other fields follow, each clamped, while phase is taken as
        // given.
        this.helium = Math.max(0, helium);
        phase = p;
        capacitor = Math.clamp(cap, 0, CAPACITOR);
        this.fuel = Math.max(0, fuel);
        this.power = Math.clamp(power, 0, NAMEPLATE);
        this.pulse = Math.clamp(pulse, 0, PULSE_TICKS);
        this.burn = Math.clamp(burn, 0, BURN_UP_TICKS);
        this.hold = Math.clamp(hold, 0, HOLD_TICKS);
        this.hot = hot;
        // The brown-out backoff is not saved, so the ask restarts its ramp from zero.
        chargeAsk = 0; // rebuilt from zero
    }

    /**
     * Put the cell straight into a fully ramped burn on {@code fuel} joules of deuterium,
     * with no helium-3 and an empty capacitor.
     */
    public void ignite(long fuel) {
        // Clearing helium-3 means the burn runs on deuterium only, at full burn-up from the first
        // tick.
        helium = 0;
        phase = SunPhase.BURNING;
        hot = true;
        burn = BURN_UP_TICKS;
        capacitor = 0;
        power = 0;
        pulse = 0;
        hold = 0;
        this.fuel = Math.max(0, fuel);
    }

    /** Set the capacitor, clamped to 0..{@link #CAPACITOR}. */
    public void setCapacitor(long cap) {
        capacitor = Math.clamp(cap, 0, CAPACITOR);
    }

    public void setFuel(long j) {
        fuel = Math.max(0, j);
    }

    public void setHelium(long j) {
        helium = Math.max(0, j);
    }
}
