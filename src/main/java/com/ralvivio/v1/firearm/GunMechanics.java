package com.ralvivio.v1.firearm;

import com.ralvivio.v1.firearm.data.GunDefinition;

import java.util.Optional;

/**
 * Firing mechanics — recoil stabilising, spin, heat, overheat and report pitch — as pure
 * functions of a {@link GunDefinition} and its {@link GunState}. Nothing here stores state.
 */
public final class GunMechanics {
    /** Report pitch while unspun, and how much it rises at full spin. */
    public static final float SPIN_PITCH_BASE = 0.94F;
    public static final float SPIN_PITCH_RISE = 0.22F;

    /** Heat at which the gun locks out. */
    public static final float OVERHEAT_AT = 1.0F;

    public static final float RELOAD_VENT_SECONDS = 0.3F;

    /** {@link #RELOAD_VENT_SECONDS} in 20 Hz ticks. */
    public static final int RELOAD_VENT_TICKS = (int) (RELOAD_VENT_SECONDS * 20.0F);

    /** Report pitch when cold, and how much it rises at full heat. */
    public static final float HEAT_PITCH_BASE = 0.96F;

    public static final float HEAT_PITCH_RISE = 0.16F;

    /** Report pitch while a dual-calibre gun fires heavy ammo. */
    public static final float HEAVY_CALIBRE_PITCH = 0.9F;

    private GunMechanics() {
    }

    /** Recoil scale for the given shot of a burst: 1 for the first shot and for guns without
     * the stabilise rule, easing down to the rule's recoil floor over its shot count. */
    public static float stabiliseScale(GunDefinition def, int burstIndex) {
        Optional<GunDefinition.Stabilise> stabilise = def.mechanics().stabilise();
        // Shot 0, and any negative index, gets full recoil.
        if (stabilise.isEmpty() || burstIndex <= 0) {
            return 1.0F;
        }
        GunDefinition.Stabilise rule = stabilise.get();
        // Settle reaches 1 at the rule's shot count and stays there; with 4 shots and floor 0.5,
        // shot 2 gives 1 - 0.5 * 0.5 = 0.75.
        float settle = Math.min(1.0F, (float) burstIndex / rule.shots());
        return 1.0F - (1.0F - rule.recoilFloor()) * settle;
    }

    /**
     * Report pitch from spin: 1 for guns that don't spin, otherwise rising linearly with the
     * clamped spin value.
     */
    public static float spinPitch(GunDefinition def, float spin) {
        if (!SpinClock.spins(def)) {
            return 1.0F;
        }
        // Spin is clamped, so pitch stays between 0.94 and 1.16.
        return SPIN_PITCH_BASE + SPIN_PITCH_RISE * Math.clamp(spin, 0.0F, 1.0F);
    }

    /** The overheat vent in ticks; {@code 0} for guns without {@code heat}. */
    public static int ventTicks(GunDefinition def) {
        Optional<GunDefinition.Heat> heat = def.mechanics().heat();
        return heat.isEmpty() ? 0 : GunRules.ticks(heat.get().ventTime());
    }

    /**
     * The heat the gun holds at {@code now}.
     *
     * <p>An overheated gun stays at full heat until the vent time has passed since its heat
     * tick, then drops to zero; otherwise heat cools per {@link GunState#heatAt}.
     */
    public static float heatNow(GunDefinition def, GunState state, long now) {
        Optional<GunDefinition.Heat> heat = def.mechanics().heat();
        if (heat.isEmpty()) {
            return 0.0F;
        }
        if (state.heat() >= OVERHEAT_AT) { // locked for the vent
            // Once heat reaches the limit it no longer cools gradually: it holds at 1 for the
            // whole vent and then jumps to 0.
            return now - state.heatTick() < ventTicks(def) ? OVERHEAT_AT : 0.0F;
        }
        return state.heatAt(now, heat.get().coolDelay(), heat.get().cooling());
    }

    /** Whether the gun is locked out by overheat at {@code now}: full heat and still within the
     * vent time after {@code heatTick}. */
    public static boolean overheatedAt(GunDefinition def, float heat, long heatTick, long now) {
        Optional<GunDefinition.Heat> rule = def.mechanics().heat();
        // A heat tick later than now never counts as locked.
        return rule.isPresent() && heat >= OVERHEAT_AT && now >= heatTick && now - heatTick < ventTicks(def);
    }

    /** Heat after a finished action: guns that vent on reload drop to zero after a tactical or
     * empty reload; otherwise heat is unchanged. */
    public static float heatAfterReload(GunDefinition def, float heat, GunAction finished) {
        Optional<GunDefinition.Heat> rule = def.mechanics().heat();
        if (rule.isEmpty() || !rule.get().ventsOnReload()) {
            return heat;
        }
        // Only tactical and empty reloads vent; a shell reload keeps the heat.
        return finished == GunAction.RELOAD_TACTICAL || finished == GunAction.RELOAD_EMPTY
                ? 0.0F
                : heat;
    }

    /** The displayed heat: live heat, except that a gun venting on reload shows zero once the
     * reload has run for {@link #RELOAD_VENT_TICKS} while still busy. */
    public static float heatShown(GunDefinition def, GunState state, long now) {
        Optional<GunDefinition.Heat> rule = def.mechanics().heat();
        if (rule.isEmpty()) {
            return 0.0F;
        }
        boolean reloading = state.lastAction() == GunAction.RELOAD_TACTICAL
                || state.lastAction() == GunAction.RELOAD_EMPTY;
        // The display zeroes heat 6 ticks into the reload, before heatAfterReload clears the
        // stored heat when the action finishes.
        boolean vented = reloading && rule.get().ventsOnReload()
                && state.busyAt(now) && now - state.actionTick() >= RELOAD_VENT_TICKS;
        return vented ? 0.0F : heatNow(def, state, now);
    }

    /**
     * Report pitch from heat, rising linearly with the clamped heat value. 1 for guns without
     * the rule.
     */
    public static float heatPitch(GunDefinition def, float heat) {
        Optional<GunDefinition.Heat> rule = def.mechanics().heat();
        if (rule.isEmpty()) {
            return 1.0F;
        }
        // Heat is clamped, so pitch stays between 0.96 and 1.12.
        return HEAT_PITCH_BASE + HEAT_PITCH_RISE * Math.clamp(heat, 0.0F, 1.0F);
    }

    /** Calibre pitch: a dual-calibre gun's report sinks while the selected ammo slot is heavy;
     * 1 otherwise. */
    public static float calibrePitch(GunDefinition def, int ammoSlot) {
        if (!def.mechanics().dualCalibre()) {
            return 1.0F;
        }
        return AmmoType.byId(def.ammoAt(ammoSlot)) == AmmoType.HEAVY ? HEAVY_CALIBRE_PITCH : 1.0F;
    }

    /** Ignite duration in ticks; zero for guns without ignite seconds. */
    public static int igniteTicks(GunDefinition def) {
        return def.mechanics().igniteSeconds() > 0.0F ? GunRules.ticks(def.mechanics().igniteSeconds()) : 0;
    }

    /**
     * The report's pitch: spin, heat and calibre pitches multiplied together.
     */
    public static float reportPitch(GunDefinition def, float spin, float heat, int ammoSlot) {
        // The factors multiply: fully spun, fully hot and heavy gives 1.16 * 1.12 * 0.9, about
        // 1.17.
        return spinPitch(def, spin) * heatPitch(def, heat) * calibrePitch(def, ammoSlot);
    }
}
