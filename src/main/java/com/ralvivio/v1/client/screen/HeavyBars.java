package com.ralvivio.v1.client.screen;

/** Fill widths of the heavy screen's bars. */
final class HeavyBars {
    private HeavyBars() {}

    /** {@code inner} pixels wide: permille of that, never outside it. */
    static int fill(int permille, int inner) {
        // The clamp keeps the fill between zero and the full inner width whatever the permille;
        // 500 of 98 gives 49.
        return Math.round(inner * Math.clamp(permille, 0, 1000) / 1000F);
    }
}
