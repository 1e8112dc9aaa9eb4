/*
 * Maps a character id to its technique-wheel names and a matching list of short labels, or to an
 * empty list for any other id. The full and short lists are aligned by position, so entry i in one
 * names the same technique as entry i in the other, and VEIL_INDEX depends on that layout.
 */
package com.ralvivio.v1.limitless;

import java.util.List;

/**
 * Per-character technique wheel names and their short labels.
 */
public final class LimitlessTechniques {
    /**
     * Indices 1, 3, 4, 5 and 6 hold the same techniques as the SUKUNA list; only indices 0 and 2
     * differ between the two characters.
     */
    private static final List<String> GOJO = List.of(
            "Simple Domain", "RCT", "Falling Blossom Emotion", "Veil", "Maximum Output", "Domain Amplification", "Divergent Fist");
    private static final List<String> SUKUNA = List.of(
            "Hollow Wicker Basket", "RCT", "Binding Vow", "Veil", "Maximum Output", "Domain Amplification", "Divergent Fist");
    private static final List<String> GOJO_SHORT = List.of(
            "SD", "RCT", "FBE", "VEIL", "MAX", "DA", "DF");
    private static final List<String> SUKUNA_SHORT = List.of(
            "HWB", "RCT", "VOW", "VEIL", "MAX", "DA", "DF");

    /**
     * The wheel index of the Veil technique in both characters' lists.
     */
    public static final int VEIL_INDEX = 3;

    private LimitlessTechniques() {
    }

    public static List<String> of(int character) {
        return switch (character) {
            case LimitlessState.GOJO -> GOJO;
            case LimitlessState.SUKUNA -> SUKUNA;
            default -> List.of();
        };
    }

    public static List<String> shortNames(int character) {
        return switch (character) {
            case LimitlessState.GOJO -> GOJO_SHORT;
            case LimitlessState.SUKUNA -> SUKUNA_SHORT;
            default -> List.of();
        };
    }

    /**
     * Also gives the wheel size used by LimitlessState.wheelSize: 7 for both known characters and
     * 0 otherwise.
     */
    public static int size(int character) {
        return of(character).size();
    }
}
