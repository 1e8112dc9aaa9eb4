/*
 * Pure rules for a gun's timed state. Each action method takes a GunState, usually one already
 * passed through settle for the current tick, and returns a new GunState, or the same one when
 * refused, with lastAction, actionTick and busyUntil recording the action in progress. Nothing
 * changes when an action ends until settle is called; settle applies the finished action's effect
 * to magazine, chamber, reserve and amp flag, then clears busyUntil. Durations are whole ticks at
 * 20 per second. A shell-by-shell reload stores no shell count, so shellsPlanned recovers it from
 * the busy span that reload wrote, and the two must stay in step.
 */
package com.ralvivio.v1.firearm;

import com.ralvivio.v1.firearm.data.GunDefinition;

import java.util.List;
import java.util.Optional;

public final class GunRules {

    /**
     * Subtracted before rounding up so that a float second count landing a hair above a whole tick
     * rounds to that tick: 0.55f times 20 is 11.0000002, which gives 11 rather than 12.
     */
    private static final double TICK_EPSILON = 1.0e-4;

    /**
     * Busy span of an ammo switch, which is 0.45 s at 20 ticks per second.
     */
    public static final int AMMO_SWITCH_TICKS = 9;

    /**
     * Share of one shell's time after which that shell counts as inserted; shellInsertTicks uses
     * it when a reload is cut short.
     */
    public static final float SHELL_INSERT_FRACTION = 0.6f;

    /**
     * Lets millisecond burst timings be compared with tick counts.
     */
    public static final long MS_PER_TICK = 50;

    private GunRules() {}

    /**
     * Rounds seconds up to whole ticks with a floor of one, so a zero or negative time still costs
     * a tick; 0.5 s gives 10 ticks and 0.51 s gives 11.
     */
    public static int ticks(float seconds) {
        return Math.max(1, (int) Math.ceil(seconds * 20.0 - TICK_EPSILON));
    }

    public static int drawTicks(GunDefinition def) {
        return ticks(def.handling().draw());
    }

    public static int reloadTicks(GunDefinition def, boolean empty) {
        return ticks(empty ? def.magazine().emptyReload() : def.magazine().tacticalReload());
    }

    public static int shellTicks(GunDefinition def) {
        return def.magazine().shellByShell() ? ticks(def.magazine().shellReload()) : 0;
    }

    /**
     * The lead-in before the first shell is the full reload time: the empty reload when nothing is
     * chambered, the tactical one otherwise.
     */
    public static int shellLeadTicks(GunDefinition def, boolean chambered) {
        return reloadTicks(def, !chambered);
    }

    /**
     * Tick within each shell's slot at which that shell counts as loaded; with 8-tick shells this
     * is ceil(4.8) = 5.
     */
    public static int shellInsertTicks(GunDefinition def) {
        return (int) Math.ceil(shellTicks(def) * (double) SHELL_INSERT_FRACTION - TICK_EPSILON);
    }

    /**
     * With no shells to add, only one shell slot is spent. Otherwise the span is the lead-in plus
     * one slot per shell, so lead 10, 8-tick shells and 3 shells give 34 ticks. shellsPlanned
     * decodes this sum, so the two must change together.
     */
    public static int shellReloadTicks(GunDefinition def, boolean chambered, int shells) {
        return shells == 0
                ? shellTicks(def)
                : shellLeadTicks(def, chambered) + shells * shellTicks(def);
    }

    /**
     * Recovers how many shells the pending reload was planned for from its busy span; this relies
     * on chambered being the same as when reload started.
     */
    public static int shellsPlanned(GunDefinition def, GunState state) {
        if (!def.magazine().shellByShell()
                || state.lastAction() != GunAction.RELOAD_SHELL
                || state.busyUntil() <= 0) {
            return 0;
        }
        long total = state.busyUntil() - state.actionTick();
        // A span of one shell slot or less is the chamber-only reload with zero shells; a real
        // fill always spans more because the lead-in is at least one tick. Otherwise (34 - 10) / 8
        // = 3 for the example above.
        if (total <= shellTicks(def)) return 0;
        return (int) ((total - shellLeadTicks(def, state.chambered())) / shellTicks(def));
    }

    public static int shellsLoaded(GunDefinition def, GunState state, long now) {
        int planned = shellsPlanned(def, state);
        if (planned == 0) return 0;
        // Ticks since the first shell reached its insert point. With the action at 100, lead 10,
        // insert 5 and 8-tick shells, now 115 gives 0 and one shell, and now 123 gives 8 and two
        // shells, capped at the planned count.
        long since = now - state.actionTick()
                - shellLeadTicks(def, state.chambered()) - shellInsertTicks(def);
        if (since < 0) return 0;
        return Math.min(planned, (int) (since / shellTicks(def)) + 1);
    }

    /**
     * Only a running shell reload with a round already chambered may be cut, so the gun can fire
     * straight afterwards.
     */
    public static boolean canCutShellReload(GunDefinition def, GunState settled, long now) {
        return def.magazine().shellByShell()
                && settled.lastAction() == GunAction.RELOAD_SHELL
                && settled.busyAt(now)
                && settled.chambered();
    }

    public static GunState cutShellReload(GunDefinition def, GunState settled, long now, boolean infinite) {
        if (!canCutShellReload(def, settled, now)) return settled;
        int loaded = shellsLoaded(def, settled, now);
        // Inserted shells are credited up to the reserve unless ammo is infinite, and the magazine
        // is then capped at its size.
        int credited = infinite ? loaded : Math.min(loaded, settled.reserve());
        int magazine = Math.min(def.magazine().size(), settled.magazine() + credited);
        int reserve = settled.reserve() - (infinite ? 0 : credited);
        // busyUntil is set to 0 so a later settle applies no completion; lastAction stays
        // RELOAD_SHELL but has no further effect.
        return new GunState(magazine, settled.chambered(), reserve,
                settled.fireMode(), settled.safety(),
                settled.ammoSlot(), settled.heat(), settled.heatTick(),
                settled.amped(), settled.shots(),
                settled.lastAction(), settled.actionTick(), 0, settled.salvo());
    }

    /**
     * Only manual actions cycle after each shot. An explicit bolt cycle wins; otherwise one shot
     * interval from rpm is used, so 60 rpm gives 1 s, which is 20 ticks.
     */
    public static int cycleTicks(GunDefinition def) {
        if (!def.firing().action().manual()) return 0;
        return def.firing().boltCycle() > 0f
                ? ticks(def.firing().boltCycle())
                : ticks(60f / def.firing().rpm());
    }

    /**
     * True for cycleTicks ticks starting at the firing tick; a FIRE stamped in the future never
     * counts.
     */
    public static boolean cycling(GunDefinition def, GunState settled, long now) {
        return def.firing().action().manual()
                && settled.lastAction() == GunAction.FIRE
                && now >= settled.actionTick()
                && now - settled.actionTick() < cycleTicks(def);
    }

    /**
     * Upper bound on the draw, reload, full shell reload and amp spans, with the shell reload
     * measured for a full magazine from an empty chamber.
     */
    private static int longestTicks(GunDefinition def) {
        int shellLongest = def.magazine().shellByShell()
                ? shellReloadTicks(def, false, def.magazine().size()) : 0;
        return Math.max(Math.max(Math.max(drawTicks(def),
                        Math.max(reloadTicks(def, true), reloadTicks(def, false))),
                        shellLongest), ampTicks(def));
    }

    public static GunState settle(GunDefinition def, GunState state, long now, boolean infinite) {
        int magazine = state.magazine();
        boolean chambered = state.chambered();
        int reserve = state.reserve();
        float heat = state.heat();
        long heatTick = state.heatTick();
        boolean amped = state.amped();
        long busyUntil = state.busyUntil();

        // A deadline further ahead than the longest of those spans is treated as ending now, and a
        // heat timestamp ahead of now clears heat; both cover stored ticks that are ahead of the
        // current clock.
        if (busyUntil - now > longestTicks(def)) busyUntil = now;
        if (heatTick > now) {
            heat = 0;
            heatTick = 0;
        }

        // Effects land only once, on the first settle at or after busyUntil, because busyUntil is
        // then cleared to 0.
        if (busyUntil > 0 && now >= busyUntil) {
            int size = fillTarget(def, chambered);
            switch (state.lastAction()) {
                // Tops up to the fill target, limited by reserve unless ammo is infinite; the
                // chamber is left as it was.
                case RELOAD_TACTICAL -> {
                    int moved = infinite
                            ? Math.max(0, size - magazine)
                            : Math.min(Math.max(0, size - magazine), reserve);
                    magazine += moved;
                    reserve -= infinite ? 0 : moved;
                }
                case RELOAD_EMPTY -> {
                    int moved = infinite
                            ? Math.max(0, size - magazine)
                            : Math.min(Math.max(0, size - magazine), reserve);
                    magazine += moved;
                    reserve -= infinite ? 0 : moved;
                    // Example: size 30, an empty magazine and 50 in reserve move 30 rounds, then
                    // one goes to the chamber, leaving 29 in the magazine, 1 chambered and 20 in
                    // reserve.
                    boolean chamberOne = magazine > 0;
                    if (chamberOne) {
                        magazine--;
                        chambered = true;
                    }
                }
                // Fills to the full target rather than the planned count, since an uncut reload
                // ends with every shell in; a round is fed only if the chamber was empty.
                case RELOAD_SHELL -> {
                    int shellsIn = infinite
                            ? Math.max(0, size - magazine)
                            : Math.min(Math.max(0, size - magazine), reserve);
                    magazine += shellsIn;
                    reserve -= infinite ? 0 : shellsIn;
                    boolean feed = !chambered && magazine > 0;
                    if (feed) {
                        magazine--;
                        chambered = true;
                    }
                }
                case AMP -> amped = true;
                // Other actions, such as draw or ammo switch, only end the busy span.
                default -> {
                }
            }
            heat = GunMechanics.heatAfterReload(def, heat, state.lastAction());
            busyUntil = 0;
        }

        // The clamp and the mode resolution also run when no action ended, so a smaller magazine
        // size or a mode no longer offered is corrected here.
        magazine = Math.min(magazine, def.magazine().size());
        FireMode fireMode = def.resolveMode(state.fireMode());
        // Returns the same instance when nothing changed, so no new object is built.
        if (magazine == state.magazine()
                && chambered == state.chambered()
                && reserve == state.reserve()
                && heat == state.heat()
                && heatTick == state.heatTick()
                && amped == state.amped()
                && busyUntil == state.busyUntil()
                && fireMode == state.fireMode()) return state;
        return new GunState(magazine, chambered, reserve, fireMode, state.safety(),
                state.ammoSlot(), heat, heatTick, amped, state.shots(),
                state.lastAction(), state.actionTick(), busyUntil, state.salvo());
    }

    /**
     * The shot just fired is the first of the burst, so the salvo holds count - 1 rounds left with
     * round 1 next; a burst of 1, or no burst, leaves no salvo.
     */
    public static GunState startSalvo(GunDefinition def, GunState fired, long now) {
        Optional<GunDefinition.Burst> burst = def.firing().burst();
        if (burst.isEmpty() || burst.get().count() <= 1) return fired;
        return fired.withSalvo(new GunState.Salvo(now, burst.get().count() - 1, 1));
    }

    /**
     * Ends the salvo when the last remaining round is taken; otherwise counts one down and
     * advances the round index.
     */
    public static GunState.Salvo nextSalvo(GunState.Salvo salvo) {
        return salvo.roundsLeft() <= 1
                ? GunState.Salvo.NONE
                : new GunState.Salvo(salvo.startTick(), salvo.roundsLeft() - 1, salvo.nextRound() + 1);
    }

    /**
     * Round n is due once n burst periods have passed in milliseconds; with a 60 ms period, round
     * 2 needs 120 ms, which is first met at 3 ticks (150 ms).
     */
    public static boolean salvoDue(GunDefinition.Burst burst, GunState.Salvo salvo, long now) {
        return salvo.active()
                && (now - salvo.startTick()) * MS_PER_TICK >= (long) salvo.nextRound() * burst.periodMs();
    }

    /**
     * A last value at or below the never sentinel means there was no earlier pull, so the trigger
     * is open; otherwise the millisecond gate is rounded up to ticks, so 120 ms gives 3.
     */
    public static boolean triggerOpen(GunDefinition.Burst burst, long last, long never, long now) {
        if (last <= never) return true;
        long elapsed = now - last;
        long gateTicks = Math.ceilDiv(burst.gateMs(), MS_PER_TICK);
        return elapsed >= gateTicks;
    }

    public static boolean busy(GunState settled, long now) {
        return settled.busyAt(now);
    }

    /**
     * Requires safety off, a chambered round, no pending action and no overheat at this tick; fire
     * itself does not check any of this.
     */
    public static boolean canFire(GunDefinition def, GunState settled, long now) {
        boolean safe = settled.safety();
        boolean loaded = settled.chambered();
        return !safe && loaded && !busy(settled, now)
                && !GunMechanics.overheatedAt(def, settled.heat(), settled.heatTick(), now);
    }

    /**
     * Fires the chambered round and chambers the next one from the magazine if there is one: 5 in
     * the magazine leaves 4 and a chambered round, while 0 leaves an empty chamber. Amp is spent
     * on this shot and the shot counter advances by one.
     */
    public static GunState fire(GunDefinition def, GunState settled, long now) {
        boolean fromMagazine = settled.magazine() > 0;
        int magazine = fromMagazine ? settled.magazine() - 1 : 0;
        boolean chambered = fromMagazine;
        Optional<GunDefinition.Heat> rule = def.mechanics().heat();
        float heat = settled.heat();
        long heatTick = settled.heatTick();
        GunAction action = GunAction.FIRE;
        // With a heat rule, current heat plus the per-shot gain is capped at 1, and reaching 1
        // records VENT instead of FIRE.
        if (rule.isPresent()) {
            heat = Math.min(1f, GunMechanics.heatNow(def, settled, now) + rule.get().perShot());
            heatTick = now;
            action = heat >= 1f ? GunAction.VENT : GunAction.FIRE;
        }
        return new GunState(magazine, chambered, settled.reserve(),
                settled.fireMode(), settled.safety(),
                settled.ammoSlot(), heat, heatTick,
                false, settled.shots() + 1,
                action, now, settled.busyUntil(), settled.salvo());
    }

    /**
     * For a revolver the chambered round takes one of the size slots, so a chambered six-shot
     * fills to 5.
     */
    public static int fillTarget(GunDefinition def, boolean chambered) {
        return def.firing().action() == GunDefinition.Action.REVOLVER && chambered
                ? def.magazine().size() - 1
                : def.magazine().size();
    }

    /**
     * The amped flag counts only if the definition has an amp rule.
     */
    public static boolean ampedNow(GunDefinition def, GunState state) {
        return state.amped() && def.mechanics().amp().isPresent();
    }

    public static boolean canAmp(GunDefinition def, GunState settled, long now) {
        return def.mechanics().amp().isPresent()
                && !settled.amped()
                && settled.chambered()
                && !busy(settled, now);
    }

    public static int ampTicks(GunDefinition def) {
        return def.mechanics().amp().isPresent()
                ? ticks(def.mechanics().amp().get().chargeTime()) : 0;
    }

    /**
     * Starts charging; settle sets the amped flag itself once ampTicks have passed.
     */
    public static GunState amp(GunDefinition def, GunState settled, long now) {
        if (!canAmp(def, settled, now)) return settled;
        return new GunState(settled.magazine(), settled.chambered(), settled.reserve(),
                settled.fireMode(), settled.safety(),
                settled.ammoSlot(), settled.heat(), settled.heatTick(),
                settled.amped(), settled.shots(),
                GunAction.AMP, now, now + ampTicks(def), settled.salvo());
    }

    public static float ampScale(GunDefinition def, GunState settled) {
        return ampedNow(def, settled) ? def.mechanics().amp().get().damageMultiplier() : 1f;
    }

    public static boolean ampPending(GunDefinition def, GunState state) {
        return def.mechanics().amp().isPresent()
                && state.lastAction() == GunAction.AMP
                && state.busyUntil() > 0;
    }

    /**
     * Charge progress at a fractional time: with the action at 100 and 20 amp ticks, time 110.5
     * gives 0.525. The level is 1 once charged, or while still pending past its end, and 0
     * otherwise.
     */
    public static float ampLevel(GunDefinition def, GunState state, double time) {
        if (ampPending(def, state)) {
            if (time < state.busyUntil()) {
                return (float) Math.clamp(
                        (time - state.actionTick()) / ampTicks(def), 0.0, 1.0);
            }
            return 1f;
        }
        return ampedNow(def, state) ? 1f : 0f;
    }

    /**
     * Returns the amp cost while a charge is still pending and ammo is finite, otherwise 0.
     */
    public static int ampRefund(GunDefinition def, GunState before, boolean infinite) {
        return infinite || !ampPending(def, before) ? 0 : def.mechanics().amp().get().cost();
    }

    public static int roundsNeeded(GunDefinition def, GunState settled) {
        return Math.max(0, fillTarget(def, settled.chambered()) - settled.magazine());
    }

    public static GunState reload(GunDefinition def, GunState settled, long now, boolean infinite) {
        if (busy(settled, now)) return settled;
        // Reload goes ahead if it can add rounds, or can chamber one from reserve or magazine; a
        // gun that is full and chambered, or has nothing to load, is returned as is.
        boolean needsRounds = roundsNeeded(def, settled) > 0;
        boolean hasRounds = infinite || settled.reserve() > 0;
        boolean fills = needsRounds && hasRounds;
        boolean chambers = !settled.chambered()
                && (hasRounds || settled.magazine() > 0);
        if (!fills && !chambers) return settled;
        if (def.magazine().shellByShell()) {
            // The shell count is fixed now and encoded only in busyUntil; zero shells means a
            // chamber-only cycle of one shell slot.
            int shells = fills
                    ? (infinite ? roundsNeeded(def, settled)
                            : Math.min(roundsNeeded(def, settled), settled.reserve()))
                    : 0;
            return new GunState(settled.magazine(), settled.chambered(), settled.reserve(),
                    settled.fireMode(), settled.safety(),
                    settled.ammoSlot(), settled.heat(), settled.heatTick(),
                    settled.amped(), settled.shots(),
                    GunAction.RELOAD_SHELL, now,
                    now + shellReloadTicks(def, settled.chambered(), shells), settled.salvo());
        }
        // Without a chambered round the empty reload is used, and settle then chambers one.
        boolean empty = !settled.chambered();
        GunAction action = empty ? GunAction.RELOAD_EMPTY : GunAction.RELOAD_TACTICAL;
        return new GunState(settled.magazine(), settled.chambered(), settled.reserve(),
                settled.fireMode(), settled.safety(),
                settled.ammoSlot(), settled.heat(), settled.heatTick(),
                settled.amped(), settled.shots(),
                action, now, now + reloadTicks(def, empty), settled.salvo());
    }

    public static boolean canSwitchAmmo(GunDefinition def, GunState settled, long now) {
        return def.mechanics().dualCalibre() && !busy(settled, now);
    }

    public static int roundsHeld(GunState settled) {
        return settled.magazine() + (settled.chambered() ? 1 : 0) + settled.reserve();
    }

    /**
     * Moves to the next ammo slot, wrapping to 0 after the last, and sets magazine, chamber and
     * reserve to zero for the new slot.
     */
    public static GunState switchAmmo(GunDefinition def, GunState settled, long now) {
        if (!canSwitchAmmo(def, settled, now)) return settled;
        int next = (settled.ammoSlot() + 1) % def.ammo().size();
        return new GunState(0, false, 0,
                settled.fireMode(), settled.safety(),
                next, settled.heat(), settled.heatTick(),
                settled.amped(), settled.shots(),
                GunAction.AMMO_SWITCH, now, now + AMMO_SWITCH_TICKS, settled.salvo());
    }

    /**
     * Draw is not refused while busy; it replaces any pending action, so a reload that has not
     * been settled loses its effect.
     */
    public static GunState draw(GunDefinition def, GunState state, long now) {
        GunAction drawnAction = GunAction.DRAW;
        long drawnUntil = now + drawTicks(def);
        return new GunState(state.magazine(), state.chambered(), state.reserve(),
                state.fireMode(), state.safety(),
                state.ammoSlot(), state.heat(), state.heatTick(),
                state.amped(), state.shots(),
                drawnAction, now, drawnUntil, state.salvo());
    }

    /**
     * Inspect records the action without a busy span and is refused while busy or cycling.
     */
    public static GunState inspect(GunDefinition def, GunState settled, long now) {
        if (busy(settled, now) || cycling(def, settled, now)) return settled;
        return new GunState(settled.magazine(), settled.chambered(), settled.reserve(),
                settled.fireMode(), settled.safety(),
                settled.ammoSlot(), settled.heat(), settled.heatTick(),
                settled.amped(), settled.shots(),
                GunAction.INSPECT, now, settled.busyUntil(), settled.salvo());
    }

    /**
     * The order runs from safety to the first mode, through each mode in turn, then back to safety
     * keeping the last mode; with modes A and B that is A, B, safety, A. A mode missing from the
     * list also goes to safety.
     */
    public static GunState cycleMode(GunDefinition def, GunState settled, long now) {
        if (busy(settled, now) || cycling(def, settled, now)) return settled;
        List<FireMode> modes = def.firing().modes();
        FireMode mode = def.resolveMode(settled.fireMode());
        boolean safety;
        if (settled.safety()) {
            safety = false;
            mode = modes.get(0);
        } else {
            int at = modes.indexOf(mode);
            if (at < 0 || at + 1 >= modes.size()) {
                safety = true;
            } else {
                safety = false;
                mode = modes.get(at + 1);
            }
        }
        return new GunState(settled.magazine(), settled.chambered(), settled.reserve(),
                mode, safety,
                settled.ammoSlot(), settled.heat(), settled.heatTick(),
                settled.amped(), settled.shots(),
                GunAction.MODE, now, settled.busyUntil(), settled.salvo());
    }

    // SplitMix64-style hash of (entity, shot) so every side derives the same seed.
    public static int shotSeed(int entityId, int shot) {
        // The entity id fills the high 32 bits and the shot the low 32; the mask stops a negative
        // shot from sign-extending over the id.
        long z = (((long) entityId) << 32) ^ (shot & 0xFFFFFFFFL);
        z += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);
        // Folds the 64-bit result to 32 bits by xoring its two halves.
        return (int) (z ^ (z >>> 32));
    }
}
