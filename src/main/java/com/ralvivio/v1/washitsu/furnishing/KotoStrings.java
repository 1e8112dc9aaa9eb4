/*
 * Maps a strike position across a 2.0–14.0 px field to one of 13 evenly spaced strings, then a
 * tuning and string to a semitone count, a note-block pitch factor and a frequency. Each run of
 * five strings climbs the tuning's five-note scale and then adds OCTAVE (12) semitones.
 */
package com.ralvivio.v1.washitsu.furnishing;

/**
 * 琴の十三弦 — 打った位置から弦を読み、調弦ごとの律と音程を返す。
 *
 * <p>弦は二・〇から十四・〇単位の幅に等間隔で並ぶ。
 */
public final class KotoStrings {
    public static final int STRINGS = 13;
    public static final double FIELD_LOW_PX = 2.0;
    public static final double FIELD_HIGH_PX = 14.0;

    public static final int SCALE_NOTES = 5;
    public static final int OCTAVE = SCALE_NOTES + 7;

    /** 調弦ごとの五音音階(主音からの半音数)。 */
    public static final int[][] SCALES = {
        {0, 2, 3, 7, 8},
        {0, 2, 3, 7, 9},
        {0, 1, 5, 6, 10},
    };

    /** 二つの口の分かれ目 — これより下の弦が低い口。 */
    public static final int LOW_STRINGS = 8;

    /** 各口で音程係数が一になる律。 */
    public static final int LOW_REFERENCE_SEMITONES = 7;
    public static final int HIGH_REFERENCE_SEMITONES = 24;

    /** 基音の周波数。 */
    public static final double BASE_HZ = 146.8324;

    private KotoStrings() {
    }

    /** どの弦か — 幅の外は端の弦に入れる。 */
    public static int stringAt(double acrossPx) {
        // Scales the field onto 0–13 and floors it; for example, 8.0 gives 6.0 * 13 / 12 = 6.5, so
        // string 6. Positions outside the field are clamped to string 0 or 12.
        int string = (int) Math.floor(
            (acrossPx - FIELD_LOW_PX) * STRINGS / (FIELD_HIGH_PX - FIELD_LOW_PX));
        return Math.clamp(string, 0, STRINGS - 1);
    }

    /** 弦の中心位置。 */
    public static double stringCentrePx(int string) {
        // For example, string 0 sits at 2.0 + 0.5 * 12 / 13 ≈ 2.46.
        return FIELD_LOW_PX
            + (string + 0.5) * (FIELD_HIGH_PX - FIELD_LOW_PX) / STRINGS;
    }

    /** この弦の律 — 音階五音ごとに一オクターブ上がる。 */
    public static int semitones(int tuning, int string) {
        // Tuning must be 0–2 to index SCALES. For example, tuning 0 and string 7 give 12 * 1 +
        // SCALES[0][2] = 15.
        return OCTAVE * (string / SCALE_NOTES) + SCALES[tuning][string % SCALE_NOTES];
    }

    public static boolean isHigh(int string) {
        return string >= LOW_STRINGS;
    }

    /**
     * ノートブロックの音程係数 — 弦の属する口の基準律からの比。
     */
    public static float pitch(int tuning, int string) {
        // Measures from the reference of the string's register. For example, tuning 0 and string 8
        // give 19 - 24 = -5, so 2^(-5/12) ≈ 0.749.
        int reference = isHigh(string) ? HIGH_REFERENCE_SEMITONES
            : LOW_REFERENCE_SEMITONES;
        return (float) Math.pow(2.0, (semitones(tuning, string) - reference) / 12.0);
    }

    /** 実音の周波数。 */
    public static double frequencyHz(int tuning, int string) {
        // Unlike pitch, this uses the full semitone count above BASE_HZ, with no register offset.
        return BASE_HZ * Math.pow(2.0, semitones(tuning, string) / 12.0);
    }
}
