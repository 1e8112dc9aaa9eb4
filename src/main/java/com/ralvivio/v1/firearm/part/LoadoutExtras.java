package com.ralvivio.v1.firearm.part;

/**
 * Loadout values beyond the flattened indices: flash scale, whether the gun is suppressed, the sound volume levels
 * and crack radius, and the laser flag. Defaults are the identity.
 */
public record LoadoutExtras(
        float flashScale,
        boolean suppressed,
        float blastVolume,
        float mechanicalVolume,
        float tailVolume,
        float crackRadius,
        boolean laser) {

    /** The identity: no suppressor, all levels unchanged, no laser. */
    public static final LoadoutExtras NONE = new LoadoutExtras(1f, false, 1f, 1f, 1f, 1f, false);

}
