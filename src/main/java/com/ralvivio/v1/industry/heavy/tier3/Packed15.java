package com.ralvivio.v1.industry.heavy.tier3;

/**
 * 两个 0..32767、定宽 15 位的字段打包进一个 int。
 * <p>高 15 位是 hi 字段,低 15 位是 lo 字段。符号位不占,非负进非负出。
 */
public final class Packed15 {

    private Packed15() {
    }

    public static int hi(int packed) {
        // The shift is signed, but a value built by join from inputs in range has bit 31 clear, so
        // the result is never negative.
        return packed >> 15;
    }

    public static int lo(int packed) {
        return packed & 0x7FFF;
    }

    /**
     * For example, join(3, 5) = 3 * 32768 + 5 = 98309, and hi(98309) = 3, lo(98309) = 5.
     */
    public static int join(int hi, int lo) {
        // lo is masked to 15 bits so its high bits cannot reach the hi field. hi must already be
        // within 0..32767.
        return (hi << 15) | (lo & 0x7FFF);
    }
}
