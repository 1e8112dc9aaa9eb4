package com.ralvivio.v1.firearm.acoustics;

import java.util.Locale;

/**
 * Acoustic surroundings of a point, as classified by {@link AcousticProbe}.
 */
public enum Environment {
    OPEN,
    CANYON,
    INDOOR;

    /** Precomputed lowercase name. */
    private final String suffix = name().toLowerCase(Locale.ROOT);

    /** Lowercase name. */
    public String suffix() {
        return suffix;
    }
}
