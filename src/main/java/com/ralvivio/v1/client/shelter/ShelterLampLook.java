/*
 * Turns a shelter lamp's state, the viewer's distance and the game time into one vertex colour.
 * Both brightness curves are baked into tables once, in the static block. intensity wraps the game
 * time into the chosen table and blends neighbouring entries, fade scales by distance, and argb
 * multiplies the two into the alpha byte over a fixed green or red.
 */
package com.ralvivio.v1.client.shelter;

/**
 * 避難所燈的辨識色與強度曲線：綠色表示可以開啟避難所，紅色表示不能開啟。
 *
 * <p>呼吸是預先烘焙的查表，相鄰 tick 之間線性內插；最終亮度是距離衰減乘上呼吸強度。</p>
 */
public final class ShelterLampLook {
    /** 距離衰減的滿亮區（格）。 */
    public static final double FULL_RANGE = 6.0;
    /** 燈淡出不見為止的距離（格）。 */
    public static final double MAX_RANGE = 12.0;

    /** 綠燈一次呼吸的長度（tick）。 */
    public static final int GREEN_PERIOD_TICKS = 60;
    /** 紅燈的閃頻（tick）。 */
    public static final int RED_PERIOD_TICKS = 20;

    /** 可開啟的綠色。 */
    public static final int GREEN_RGB = 0x60D696;
    /** 不能開啟的紅色。 */
    public static final int RED_RGB = 0xFF3030;

    /** 綠燈呼吸的底亮。 */
    public static final float GREEN_MIN = 0.15f;
    /** 紅燈閃頻的底亮。 */
    public static final float RED_MIN = 0.20f;

    /**
     * Each table holds one brightness per tick, and intensity reads only the first
     * period(operator) entries of the table it picks.
     */
    private static final float[] GREEN = new float[GREEN_PERIOD_TICKS];
    private static final float[] RED = new float[GREEN_PERIOD_TICKS];

    static {
        // Example: k = 0 gives 0.15 and k = 30 gives 0.15 + 0.85 × 1 = 1.0, so green peaks
        // mid-cycle.
        for (int k = 0; k < GREEN.length; k++) {
            // 升餘弦：從底亮升到 1 再回到底亮。
            GREEN[k] = (float) (GREEN_MIN
                    + (1f - GREEN_MIN) * (0.5 - 0.5 * Math.cos(2 * Math.PI * k / GREEN.length)));
        }
        // Example: k = 0 is a full flash of 1.0, k = 6 gives about 0.22, and from k = 7 on the
        // value is held at the 0.20 floor.
        for (int k = 0; k < RED.length; k++) {
            // 指數衰減的閃光，不低於底亮。
            RED[k] = Math.max(RED_MIN, (float) Math.exp(-0.25 * k));
        }
    }

    private ShelterLampLook() {
    }

    /** 呼吸週期（tick）：operator 為 true 用綠燈週期，否則用紅燈週期。 */
    public static int period(boolean operator) {
        return operator ? GREEN_PERIOD_TICKS : RED_PERIOD_TICKS;
    }

    /**
     * 距離衰減係數 0..1：滿亮區內為 1，到 {@link #MAX_RANGE} 線性淡出。
     */
    public static float fade(double distance) {
        // Example: distance 9 gives (12 − 9) / 6 = 0.5, while distance 3 gives 1.5 and is clamped
        // to 1.
        double t = (MAX_RANGE - distance) / (MAX_RANGE - FULL_RANGE);
        return (float) Math.clamp(t, 0.0, 1.0);
    }

    /** 呼吸強度 0..1：預烘焙查表，相鄰 tick 之間線性內插，{@code partial} ∈ [0,1)。 */
    public static float intensity(boolean operator, long gameTime, float partial) {
        int period = period(operator);
        float[] table = operator ? GREEN : RED;
        // floorMod keeps k within 0..period−1 even when the game time is negative; on the last
        // tick b wraps to entry 0, so red climbs back to a full flash.
        int k = (int) Math.floorMod(gameTime, (long) period);
        float a = table[k];
        float b = table[(k + 1) % period];
        return a + (b - a) * partial;
    }

    /**
     * 燈貼圖要乘上的頂點色（ARGB）：alpha 承載距離衰減×呼吸強度，RGB 為辨識色。
     */
    public static int argb(boolean operator, double distance, long gameTime, float partial) {
        // Example: fade 0.5 and intensity 1.0 give round(127.5) = 128 in the top byte, OR-ed over
        // the 24-bit colour.
        int a = Math.clamp(Math.round(255f * fade(distance) * intensity(operator, gameTime, partial)), 0, 255);
        return a << 24 | (operator ? GREEN_RGB : RED_RGB);
    }
}
