package com.ralvivio.v1.limitless.domain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Domain shapes as block offsets from the domain origin. Every user walks these shared lists, so all
 * of them agree about which blocks a domain covers.
 */
public final class DomainGeometry {

    /** Shell barrier: spherical, centred on the origin. */
    public static final double SHELL_INNER = 14.35;
    public static final double SHELL_OUTER = 15.45;
    /** Floor disc radius, one block below the origin. */
    public static final double FLOOR_RADIUS = 15.2;
    /** Radius of the {@link #isInside} test. */
    public static final double INSIDE_RADIUS = 15.65;
    /** Radius of the saved cylinder. */
    public static final double SAVE_RADIUS = 15.5;
    /** Maximum offset reach for any domain loop. */
    public static final int REACH = 15;

    /**
     * The shell band between 14.35 and 15.45 is about one block thick, so the sphere has no gaps;
     * dy starts at -1 so it meets the floor disc.
     */
    public static final List<int[]> SHELL = offsets((dx, dy, dz) ->
            dy >= -1 && dy <= REACH && within(dx, dy, dz, SHELL_INNER, SHELL_OUTER));
    public static final List<int[]> FLOOR = offsets((dx, dy, dz) ->
            dy == -1 && dx * dx + dz * dz <= FLOOR_RADIUS * FLOOR_RADIUS);
    /** Barrier-free interior: y [0,15], r < 14.35. */
    public static final List<int[]> INTERIOR = offsets((dx, dy, dz) ->
            dy >= 0 && dy <= REACH
                    && (double) dx * dx + (double) dy * dy + (double) dz * dz < SHELL_INNER * SHELL_INNER);
    /** Snapshot/restore coverage: y [-reach, +reach], XZ cylinder r=15.5. */
    public static final List<int[]> SAVED = offsets((dx, dy, dz) ->
            Math.abs(dy) <= REACH && dx * dx + dz * dz <= SAVE_RADIUS * SAVE_RADIUS);

    private DomainGeometry() {
    }

    // ==================== sweep ordering ====================

    public static double distance(int[] offset) {
        // Euclidean distance in blocks, used to order every offset list from the origin outward.
        return Math.sqrt(offset[0] * offset[0] + offset[1] * offset[1] + offset[2] * offset[2]);
    }

    /** Whether an offset from the origin lies inside the domain: a dome of {@link #INSIDE_RADIUS}
     *  over a short band below the floor. */
    public static boolean isInside(double x, double y, double z) {
        // The band runs from 1.75 below the origin to 1.5 above REACH; below y 0 only the XZ
        // radius counts, so the region is a dome sitting on a short cylinder.
        if (y < -1.75 || y > REACH + 1.5) return false;
        double radius = INSIDE_RADIUS;
        double upward = Math.max(y, 0.0);
        return x * x + upward * upward + z * z <= radius * radius;
    }

    // ==================== internals ====================

    private static boolean within(int dx, int dy, int dz, double inner, double outer) {
        // dx * dx is computed in int, which is exact here because every component lies within
        // ±REACH.
        double r2 = dx * dx + dy * dy + dz * dz;
        return r2 >= inner * inner && r2 <= outer * outer;
    }

    private interface Pick {
        boolean accept(int dx, int dy, int dz);
    }

    /**
     * Scans the full cube of 31³ offsets once at class load; the returned list is sorted nearest
     * first and cannot be modified.
     */
    private static List<int[]> offsets(Pick pick) {
        List<int[]> list = new ArrayList<>();
        for (int dx = -REACH; dx <= REACH; dx++) {
            for (int dy = -REACH; dy <= REACH; dy++) {
                for (int dz = -REACH; dz <= REACH; dz++) {
                    if (pick.accept(dx, dy, dz)) list.add(new int[]{dx, dy, dz});
                }
            }
        }
        // nearest to the origin first
        list.sort(Comparator.comparingDouble(DomainGeometry::distance));
        // The copy is unmodifiable, so callers cannot change the shared geometry.
        return List.copyOf(list);
    }
}
