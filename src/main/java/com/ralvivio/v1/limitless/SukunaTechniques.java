package com.ralvivio.v1.limitless;

import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.limitless.entity.DismantleEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Public entry point for Sukuna technique dispatch.
 */
public final class SukunaTechniques {
    public static final int ABILITY_DISMANTLE = 0;
    public static final int ABILITY_CLEAVE = 1;
    public static final int ABILITY_OPEN = 2;
    public static final int ABILITY_TRUE_FORM = 4;
    public static final float DISMANTLE_COST = 5.0f;
    public static final int DISMANTLE_COOLDOWN_TICKS = 25;
    public static final int DISMANTLE_PATTERN_COOLDOWN_TICKS = 40;

    private SukunaTechniques() {
    }

    /** Find a Dismantle owned by this player within 64 blocks that is still charging. */
    public static DismantleEntity findChargingDismantle(ServerPlayer player) {
        for (DismantleEntity d : player.level().getEntitiesOfClass(
                DismantleEntity.class,
                player.getBoundingBox().inflate(64.0),
                e -> e.isOwner(player.getUUID()) && !e.isReleased())) {
            return d;
        }
        return null;
    }

    /**
     * Begin charging Dismantle. For other Sukuna abilities the press is
     * forwarded to the corresponding technique.
     */
    public static boolean press(ServerPlayer player, LimitlessState state) {
        if (state.ability() == ABILITY_CLEAVE) {
            return SukunaCleaveTechnique.startHold(player, state);
        }
        if (state.ability() == ABILITY_OPEN) {
            return SukunaOpenTechnique.startOpen(player, state);
        }
        // Ability 3 goes to the shrine; amplification and cooldown checks below apply only to
        // Dismantle.
        if (state.ability() == 3) {
            return SukunaShrine.use(player);
        }
        if (state.ability() == ABILITY_TRUE_FORM) {
            return SukunaTrueForm.use(player);
        }
        if (GojoTechniques.isAmplificationActive(player)) {
            return Limitless.refuse(player, "Domain Amplification blocks spells");
        }
        // A second press while charging does nothing and succeeds, so no more than one charging
        // Dismantle is spawned.
        if (findChargingDismantle(player) != null) {
            // Already charging.
            return true;
        }
        ServerLevel level = player.level();
        if (level.getGameTime() < state.timers().dismantleReady()) {
            return Limitless.refuse(player, "Dismantle is cooling down");
        }
        DismantleEntity d = new DismantleEntity(OukaEntities.DISMANTLE, level);
        d.configureCharging(player);
        level.addFreshEntity(d);
        return true;
    }

    /**
     * Handle release. Releases the currently charging Dismantle with the given
     * pattern, or dispatches to non-Dismantle abilities (Cleave, Open, Shrine).
     */
    public static boolean release(ServerPlayer player, LimitlessState state, int pattern) {
        if (state.ability() == ABILITY_CLEAVE) {
            return SukunaCleaveTechnique.release(player, state);
        }
        if (state.ability() == ABILITY_OPEN) {
            return SukunaOpenTechnique.releaseOpen(player, state);
        }
        if (state.ability() == 3
                || state.ability() == ABILITY_TRUE_FORM) {
            return true;
        }
        DismantleEntity charging = findChargingDismantle(player);
        // A release with nothing charging first runs press, which applies the same refusal checks,
        // and then looks again for the new entity.
        if (charging == null) {
            // No charging Dismantle: treat as a fresh fire (single dismantle).
            if (!press(player, state)) {
                return false;
            }
            charging = findChargingDismantle(player);
            if (charging == null) {
                return false;
            }
        }

        ServerLevel level = player.level();
        long now = level.getGameTime();
        // Cooldown is checked again on release because a fresh press can spawn the entity before
        // this check; the charging entity is discarded so it does not linger.
        if (now < state.timers().dismantleReady()) {
            charging.discard();
            return Limitless.refuse(player, "Dismantle is cooling down");
        }

        boolean maximum = state.selected() == 4;
        boolean barrage = player.isShiftKeyDown();
        int effectivePattern = SukunaDismantlePatterns.clampPattern(pattern, maximum);
        // Shift-release always costs 20 and names itself Barrage, whatever the pattern.
        float cost = barrage
                ? 20.0f
                : SukunaDismantlePatterns.dismantlePatternCost(effectivePattern, maximum);
        // The conditional binds first, so the pattern name is appended only in the non-barrage
        // branch.
        String name = barrage ? "Dismantle Barrage" : "Dismantle "
                + SukunaDismantlePatterns.dismantlePatternName(effectivePattern);

        // Pay for the pattern before any slash is launched.
        if (!state.canSpend(cost, 0.0f)) {
            charging.discard();
            return Limitless.refuse(player, "not enough cursed energy to release " + name);
        }
        Limitless.trySpend(player, cost, 0.0f);
        // Single-target release keeps the charging entity; patterns and the
        // barrage use the pattern launcher and the longer cooldown.
        int dismantleCooldown = barrage || effectivePattern > 0
                ? DISMANTLE_PATTERN_COOLDOWN_TICKS
                : DISMANTLE_COOLDOWN_TICKS;
        // The state is read again after spending so the cooldown is stored on top of the reduced
        // energy.
        LimitlessState after = Limitless.state(player);
        Limitless.setState(player, after.withTimers(after.timers().withDismantleReady(now + dismantleCooldown)));
        if (!barrage && effectivePattern == 0) {
            // Single-target: release the charging entity itself.
            charging.release(player, maximum ? 2.0f : 1.0f);
            return true;
        }
        // Otherwise discard the charging entity and launch the barrage or the pattern.
        charging.discard();
        if (barrage) {
            SukunaDismantlePatterns.launchDismantleBarrage(player);
        } else {
            float variant = maximum ? 2.0f : 1.0f;
            // Patterns are scaled by the chant multiplier at zero and by the variant, which is 2
            // when selection 4 is active.
            float chant = LimitlessOutput.chantMultiplier(0);
            SukunaDismantlePatterns.launchDismantlePattern(player, effectivePattern, variant * chant);
        }
        return true;
    }
}
