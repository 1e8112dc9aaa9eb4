/*
 * Pure helpers for SunScreen with no rendering state: fuel tenths as a decimal string, output
 * permille as joules per tick, hold ticks as whole seconds, and which phases show the countdown.
 */
package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.industry.heavy.power.SunPhase;

/**
 * 核聚变堆界面的纯函数:燃料十分位显示、出力换算、倒计时秒数。
 */
final class SunScreenText {

    static final int TICKS_PER_SECOND = 20;

    private SunScreenText() {}

    /** 十分位整数格式化为 "整数.小数";负数按 0 处理。 */
    static String coreCells(int tenths) {
        int clamped = Math.max(0, tenths);
        return (clamped / 10) + "." + (clamped % 10);
    }

    /** tick 向上取整为秒;非正数为 0。 */
    static int holdSeconds(int ticks) {
        // For example, 1 tick → 1 s, 20 → 1 s, 21 → 2 s.
        return ticks <= 0 ? 0 : (ticks + TICKS_PER_SECOND - 1) / TICKS_PER_SECOND;
    }

    /** 千分比换算为每 tick 焦耳,满值 250 000 000 J/t。 */
    static long outputJoulesPerTick(int permille) {
        return 250_000_000L * Math.clamp(permille, 0, 1000) / 1000L;
    }

    /** 仅缺真空或缺冷却时显示持有倒计时。 */
    static boolean showsHold(SunPhase phase) {
        return phase == SunPhase.NO_VACUUM
                || phase == SunPhase.NO_COOLANT;
    }
}
