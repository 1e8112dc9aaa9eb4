/*
 * Supplies fixed polylines as flat x, y, z arrays. Each public method lists raw block coordinates
 * and passes them through planar or withHeight, which move x and z by 0.5 to the block centre and
 * set y.
 */
package com.ralvivio.v1.maglev.track;

/**
 * 测试用的基准折线。结果是扁平的 {@code x, y, z} 序列, 坐标取方块中心。
 */
public final class ReferenceLines {

    private ReferenceLines() {}

    // ─── T1 ────────────────────────────────────────────────────────────
    public static double[] t1() {
        // The input is (x, z) pairs: the first three points lie on z = 0, and the rest bend toward
        // negative z and level out at z = -199.
        return planar(new double[]{
                0, 0, 96, 0, 192, 0,
                287, -12,
                377, -45,
                456, -100,
                535, -154,
                625, -188,
                721, -199,
                817, -199,
                913, -199,
        });
    }

    // ─── 直线 ──────────────────────────────────────────────────────────
    public static double[] straight() { return planar(new double[]{0, 0, 256, 0}); }

    // ─── 坡道 ──────────────────────────────────────────────────────────
    /** slope: 平进 → 上坡 → 平收。 */
    public static double[] slope() {
        // The input is (x, dy, z) triples: y rises by 8 for each 96 in x between x = 96 and 288,
        // and steep rises twice as fast.
        return withHeight(new double[]{
                0, 0, 0, 96, 0, 0,
                192, 8, 0,
                288, 16, 0,
                384, 16, 0,
        });
    }

    /** steep: 平进 → 陡上坡 → 平收。 */
    public static double[] steep() {
        return withHeight(new double[]{
                0, 0, 0, 96, 0, 0,
                192, 16, 0,
                288, 32, 0,
                384, 32, 0,
        });
    }

    // ─── 急弯 ──────────────────────────────────────────────────────────
    public static double[] tight() {
        return planar(new double[]{
                0, 0, 64, 0,
                127, -10,
                184, -40,
                228, -86,
                256, -144,
                264, -207,
                251, -270,
                229, -330,
        });
    }

    /** (x, z) 点对 → 方块中心, y 固定为 1。 */
    private static double[] planar(double[] pairs) {
        // Integer division drops a trailing odd value. Example: the pair (96, 0) becomes (96.5,
        // 1.0, 0.5).
        int count = pairs.length / 2;
        double[] pins = new double[count * 3];
        for (int i = 0; i < count; i++) {
            pins[3 * i] = pairs[2 * i] + 0.5;
            pins[3 * i + 1] = 1.0;
            pins[3 * i + 2] = pairs[2 * i + 1] + 0.5;
        }
        return pins;
    }

    /** (x, dy, z) 三元组 → 方块中心, y 为 1 + dy。 */
    private static double[] withHeight(double[] triples) {
        int count = triples.length / 3;
        double[] pins = new double[count * 3];
        for (int i = 0; i < count; i++) {
            pins[3 * i] = triples[3 * i] + 0.5;
            // Example: (192, 8, 0) becomes (192.5, 9.0, 0.5).
            pins[3 * i + 1] = triples[3 * i + 1] + 1.0;
            pins[3 * i + 2] = triples[3 * i + 2] + 0.5;
        }
        return pins;
    }
}
