package com.ralvivio.v1.industry.ultracentrifuge;

/** 产出判定：基础几率经 UltracentrifugeTuning 缩放后与 roll 比较。 */
public final class UltracentrifugeYield {
    private UltracentrifugeYield() {
    }

    /**
     * 产出是否成立。roll 由调用方提供，小于缩放后的几率即产出。
     */
    public static boolean comesOut(float baseChance, float roll) {
        // A roll equal to the scaled chance does not count, so a scaled chance of 0 never yields.
        return roll < UltracentrifugeTuning.chance(baseChance);
    }
}
