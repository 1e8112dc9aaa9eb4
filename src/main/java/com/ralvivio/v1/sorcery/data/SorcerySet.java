package com.ralvivio.v1.sorcery.data;

import java.util.List;

/**
 * Every reagent rule, decoded from the five files under {@code data/<ns>/sorcery/}.
 *
 * <p>A file that fails to read, or strays outside its band, falls back *whole*
 * to the shipped default for that one file — never partially, and never somebody
 * else's file: the other four still take effect.
 */
public record SorcerySet(
        VeinRules vein,
        BladeRainRules rain,
        List<BladeClassRules> classes,
        WardRules wards,
        SightRules sight) {

    /**
     * Copied into an unmodifiable list so the live set cannot be changed through the list it was
     * built from.
     */
    public SorcerySet {
        classes = List.copyOf(classes);
    }

    /**
     * The eight classes are in the order the loader holds each file entry to by position; a file
     * may set only their pitch.
     */
    public static final SorcerySet DEFAULTS = new SorcerySet(
            VeinRules.DEFAULTS,
            BladeRainRules.DEFAULTS,
            List.of(
                    new BladeClassRules("tachi", 1.00F),
                    new BladeClassRules("uchigatana", 1.06F),
                    new BladeClassRules("nodachi", 0.84F),
                    new BladeClassRules("naginata", 0.90F),
                    new BladeClassRules("yari", 0.95F),
                    new BladeClassRules("tanto", 1.26F),
                    new BladeClassRules("kodachi", 1.16F),
                    new BladeClassRules("tsurugi", 0.78F)),
            WardRules.DEFAULTS,
            SightRules.DEFAULTS);
}
