/*
 * Turns a caster's state into an output percentage and applies it to technique damage and cost.
 * percentFor starts from 100 or a positive override, adds 100 under maximum output, subtracts
 * GojoTechniques.outputLoss and clamps the result to 0..500. playerPercent supplies
 * BlackFlash.outputOverride as that override and then adds BindingVow.outputBonus.
 */
package com.ralvivio.v1.limitless;

import net.minecraft.server.level.ServerPlayer;

/**
 * 出力（術式の威力％）の計算の入口。
 *
 * 基底100（または override）＋最大出力ボーナス−出力低下を 0..500 に丸め、プレイヤーの場合は縛りのボーナスを加える。
 */
public final class LimitlessOutput {
    public static final int MAXIMUM_OUTPUT_TECHNIQUE = 4;
    public static final int BASE_PERCENT = 100;
    public static final int MAXIMUM_BONUS_PERCENT = 100;
    public static final int MAXIMUM_PERCENT = 500;

    private LimitlessOutput() {
    }

    /**
     * Maximum output applies only to the Gojo character with technique 4 selected.
     */
    public static boolean isMaximumOutput(LimitlessState state) {
        return state.character() == LimitlessState.GOJO && state.selected() == MAXIMUM_OUTPUT_TECHNIQUE;
    }

    public static int percentFor(LimitlessState state, long now) {
        return percentFor(state, now, isMaximumOutput(state));
    }

    public static int percentFor(LimitlessState state, long now, boolean maximum) {
        return percentFor(state, now, maximum, 0);
    }

    /**
     * overridePercent > 0 なら基底100の代わりにそのoverride値を使う。
     * 最大出力の追加ボーナス+100はoverride値にも加算される。
     */
    public static int percentFor(LimitlessState state, long now, boolean maximum, int overridePercent) {
        int base = overridePercent > 0 ? overridePercent : BASE_PERCENT;
        // For example, an override of 150 with maximum on and a loss of 30 gives 150 + 100 − 30 =
        // 220. An override of 0 or below falls back to 100.
        int percent = base + (maximum ? MAXIMUM_BONUS_PERCENT : 0) - GojoTechniques.outputLoss(state, now);
        return Math.max(0, Math.min(MAXIMUM_PERCENT, percent));
    }

    /**
     * 術式ダメージへの出力倍率適用。player が null なら基底100%を使う。
     */
    public static float outputDamage(float damage, ServerPlayer player, long now, boolean maximum) {
        int percent = player == null ? BASE_PERCENT : playerPercent(player, now, maximum);
        return applyOutputDamage(damage, percent);
    }

    /** プレイヤーの出力%（黒閃の override と縛りのボーナスを含む）。 */
    public static int playerPercent(ServerPlayer player, long now, boolean maximum) {
        int ctx = BlackFlash.outputOverride(player, now);
        int base = percentFor(Limitless.state(player), now, maximum, ctx);
        // The vow bonus is added after the clamp, so only the 500 cap is applied again.
        return Math.min(MAXIMUM_PERCENT, base + BindingVow.outputBonus(player, now));
    }

    public static float applyOutputDamage(float damage, int percent) {
        // Damage of 0 or below passes through unscaled; for example, 8 at 220% gives 17.6.
        return damage > 0.0F ? damage * percent / 100.0F : damage;
    }

    public static float chantMultiplier(int completedChants) {
        // Three chants give 1.3, and a negative count counts as 0.
        return 1.0F + Math.max(0, completedChants) * 0.1F;
    }

    /** 術式消費の係数：最大出力中のみ通常の2倍を払う。 */
    public static float spellCost(float base, boolean maximum) {
        return maximum ? base * 2.0F : base;
    }
}
