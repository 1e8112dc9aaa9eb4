package com.ralvivio.v1.sorcery.ward;

/**
 * Names the horizontal bearing towards something, as one of eight compass translation keys, for wards to
 * quote in their line to the owner.
 */
public final class WardDirections {

    private static final String[] KEYS = {
            "ouka.sorcery.dir.n", "ouka.sorcery.dir.ne", "ouka.sorcery.dir.e", "ouka.sorcery.dir.se",
            "ouka.sorcery.dir.s", "ouka.sorcery.dir.sw", "ouka.sorcery.dir.w", "ouka.sorcery.dir.nw"};

    private WardDirections() {
    }

    /** A key for the bearing {@code (dx, dz)} faces; a zero offset falls back to north. */
    public static String key(double dx, double dz) {
        if (dx == 0.0D && dz == 0.0D) {
            return KEYS[0];
        }
        // Minecraft's north is -Z and its east is +X, so atan2 is taken with the axes arranged to make
        // zero point north and the angle grow clockwise towards east.
        double bearing = Math.toDegrees(Math.atan2(dx, -dz));
        if (bearing < 0.0D) {
            bearing += 360.0D;
        }
        // Shifting by half a sector centres each one on its heading; 350 degrees becomes sector 8
        // and wraps to 0, north.
        int sector = (int) Math.floor((bearing + 22.5D) / 45.0D) % 8;
        return KEYS[sector];
    }
}
