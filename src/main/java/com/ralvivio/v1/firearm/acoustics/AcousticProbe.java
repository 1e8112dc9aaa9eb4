package com.ralvivio.v1.firearm.acoustics;

import com.ralvivio.v1.oke.rig.RigMath;

/**
 * Classifies the acoustic surroundings of a point by casting rays through solid cells: eight
 * horizontal rays 45° apart, four rays tilted upward, and one straight up.
 */
public final class AcousticProbe {
    /** Horizontal ray reach, blocks. */
    public static final int HORIZONTAL_REACH = 24;

    /** Upward ray reach, blocks. */
    public static final int UPWARD_REACH = 24;

    /** Straight-up ray reach, blocks. */
    public static final int ROOF_REACH = 32;

    /** Elevation of the tilted upward rays above horizontal, degrees. */
    static final double UPWARD_ELEVATION = 50.0;

    /**
     * Eight rays at 45° put ray i opposite ray i + 4, which facingPair relies on.
     */
    private static final int HORIZONTAL_RAYS = 8;
    private static final int UPWARD_RAYS = 4;

    private static final double[] HORIZONTAL_X = new double[HORIZONTAL_RAYS];
    private static final double[] HORIZONTAL_Z = new double[HORIZONTAL_RAYS];

    private static final double[] UPWARD_X = new double[UPWARD_RAYS];
    private static final double[] UPWARD_Z = new double[UPWARD_RAYS];
    /**
     * Every tilted ray shares this vertical part; with the flat part from the static block each
     * one is a unit vector.
     */
    private static final double UPWARD_Y = RigMath.sinDeg(UPWARD_ELEVATION);

    static {
        for (int i = 0; i < HORIZONTAL_RAYS; i++) {
            HORIZONTAL_X[i] = RigMath.cosDeg(45.0 * i);
            HORIZONTAL_Z[i] = RigMath.sinDeg(45.0 * i);
        }
        double flat = RigMath.cosDeg(UPWARD_ELEVATION);
        for (int i = 0; i < UPWARD_RAYS; i++) {
            // The tilted rays point along the diagonals at 45°, 135°, 225° and 315°, between the
            // horizontal compass rays.
            UPWARD_X[i] = flat * RigMath.cosDeg(45.0 + 90.0 * i);
            UPWARD_Z[i] = flat * RigMath.sinDeg(45.0 + 90.0 * i);
        }
    }

    private AcousticProbe() {
    }

    /** INDOOR, CANYON or OPEN for the point ({@code ox}, {@code oy}, {@code oz}). */
    public static Environment classify(SolidCells cells, double ox, double oy, double oz) {
        int wallMask = 0;
        int wallCount = 0;
        for (int i = 0; i < HORIZONTAL_RAYS; i++) {
            if (hits(cells, ox, oy, oz, HORIZONTAL_X[i], 0.0, HORIZONTAL_Z[i], HORIZONTAL_REACH)) {
                wallCount++;
                wallMask |= 1 << i;
            }
        }
        int overheadCount = 0;
        for (int i = 0; i < UPWARD_RAYS; i++) {
            // The tilted rays use HORIZONTAL_REACH, not UPWARD_REACH; both are 24 here.
            if (hits(cells, ox, oy, oz, UPWARD_X[i], UPWARD_Y, UPWARD_Z[i], HORIZONTAL_REACH)) {
                overheadCount++;
            }
        }
        boolean roofed = hits(cells, ox, oy, oz, 0.0, 1.0, 0.0, ROOF_REACH);
        // INDOOR is checked first, so an enclosed space with walls on both sides never reads as
        // CANYON.
        if (roofed && overheadCount >= 3 && wallCount >= 6) {
            return Environment.INDOOR;
        }
        // Four or more walls alone are not enough: e.g. four adjacent hits (mask 0b00001111) have
        // no opposite pair and read as OPEN.
        if (wallCount >= 4 && facingPair(wallMask)) {
            return Environment.CANYON;
        }
        return Environment.OPEN;
    }

    /** At least one pair of opposite horizontal rays both hit a wall. */
    private static boolean facingPair(int wallMask) {
        // Bit i is paired with bit i + 4 by the shift; 0x0F keeps only pairs 0–4, 1–5, 2–6 and
        // 3–7.
        return (wallMask & (wallMask >>> 4) & 0x0F) != 0;
    }

    /**
     * DDA voxel walk along the ray until a solid cell, reach inclusive. Chunk loading is checked
     * only when the walk enters a new chunk.
     */
    static boolean hits(
        SolidCells cells,
        double ox,
        double oy,
        double oz,
        double dx,
        double dy,
        double dz,
        double reach
    ) {
        int x = floor(ox);
        int y = floor(oy);
        int z = floor(oz);
        int chunkX = x >> 4;
        int chunkZ = z >> 4;
        // A point in an unloaded chunk counts as no hit, so every ray misses and the point reads
        // as OPEN.
        if (!cells.loaded(chunkX, chunkZ)) {
            return false;
        }

        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        int stepZ = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        // A zero component never steps on that axis; the infinite delta and tMax keep that axis
        // from ever being picked.
        double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dx);
        double tDeltaY = stepY == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dy);
        double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dz);

        // tMax is the ray distance to the first cell boundary on each axis, in units of the unit
        // direction, so t compares directly with reach.
        double tMaxX = stepX > 0 ? (x + 1 - ox) * tDeltaX : stepX < 0 ? (ox - x) * tDeltaX : Double.POSITIVE_INFINITY;
        double tMaxY = stepY > 0 ? (y + 1 - oy) * tDeltaY : stepY < 0 ? (oy - y) * tDeltaY : Double.POSITIVE_INFINITY;
        double tMaxZ = stepZ > 0 ? (z + 1 - oz) * tDeltaZ : stepZ < 0 ? (oz - z) * tDeltaZ : Double.POSITIVE_INFINITY;

        while (true) {
            double t;
            // Ties go to X, then Y, so a ray passing exactly through an edge steps one axis at a
            // time.
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
            // Written as a negation so a NaN t also ends the walk.
            if (!(t <= reach)) {
                return false;
            }
            // Only a chunk change calls loaded, keeping the check to at most a few calls per ray.
            if ((x >> 4) != chunkX || (z >> 4) != chunkZ) {
                chunkX = x >> 4;
                chunkZ = z >> 4;
                if (!cells.loaded(chunkX, chunkZ)) {
                    return false;
                }
            }
            // The starting cell is never tested; a point inside a solid block still looks outward.
            if (cells.solid(x, y, z)) {
                return true;
            }
        }
    }

    private static int floor(double v) {
        int i = (int) v;
        // A plain cast rounds toward zero; negative fractions need one less, e.g. -0.5 casts to 0
        // and floors to -1.
        return v < i ? i - 1 : i;
    }
}
