package com.ralvivio.v1.industry.timber;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the tree standing on a stump: the logs joined to it (diagonals included) and the natural
 * leaves held up by those logs. A log pile with no natural leaves is not a tree.
 */
public final class TreeScan {
    /** More logs than this is a build, not a tree. */
    public static final int MAX_LOGS = 512;
    /** Leaves are taken at most this many steps from a log, the reach of a log holding leaves up. */
    public static final int LEAF_REACH = 6;
    /**
     * Leaves past this count are left out; the scan does not fail because of them.
     */
    public static final int MAX_LEAVES = 4096;

    /** What the scan reads of the world. */
    public interface World {
        boolean isLog(int x, int y, int z);

        boolean isNaturalLeaves(int x, int y, int z);

        /** The leaf's distance to a log, 7 when it is held by none. */
        int leafDistance(int x, int y, int z);
    }

    /** A found tree: logs from the top down, and leaves from the top down. Positions are {x, y, z}. */
    public record Tree(List<int[]> logs, List<int[]> leaves) {
    }

    private TreeScan() {
    }

    /** The tree whose stump is at x, y, z, or null when there is none. */
    public static Tree scan(World world, int x, int y, int z) {
        if (!world.isLog(x, y, z)) {
            return null;
        }
        // One set covers both logs and leaves, so no position is taken twice.
        Set<Long> seen = new HashSet<>();
        List<int[]> logs = new ArrayList<>();
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[] {x, y, z});
        seen.add(key(x, y, z));
        while (!queue.isEmpty()) {
            int[] p = queue.poll();
            logs.add(p);
            // Too many logs fails the whole scan; it does not stop at the limit.
            if (logs.size() > MAX_LOGS) {
                return null;
            }
            // The trunk never reaches below its stump.
            for (int dx = -1; dx <= 1; dx++) {
                // Only the 18 positions level with or above each log are checked; the log itself
                // is among them and is already seen.
                for (int dy = 0; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        int nx = p[0] + dx, ny = p[1] + dy, nz = p[2] + dz;
                        if (ny >= y && world.isLog(nx, ny, nz) && seen.add(key(nx, ny, nz))) {
                            queue.add(new int[] {nx, ny, nz});
                        }
                    }
                }
            }
        }
        List<int[]> leaves = new ArrayList<>();
        ArrayDeque<int[]> front = new ArrayDeque<>(logs);
        // Rings outward: step n finds leaves n face steps from the nearest log, reached only
        // through logs or leaves already taken. It stops after LEAF_REACH steps or on an empty
        // ring.
        for (int step = 1; step <= LEAF_REACH && !front.isEmpty(); step++) {
            ArrayDeque<int[]> nextFront = new ArrayDeque<>();
            for (int[] p : front) {
                for (int[] d : SIDES) {
                    int nx = p[0] + d[0], ny = p[1] + d[1], nz = p[2] + d[2];
                    // A distance under 7 means some log holds the leaf up.
                    if (world.isNaturalLeaves(nx, ny, nz) && world.leafDistance(nx, ny, nz) < 7
                            && seen.add(key(nx, ny, nz)) && leaves.size() < MAX_LEAVES) {
                        int[] leaf = {nx, ny, nz};
                        leaves.add(leaf);
                        nextFront.add(leaf);
                    }
                }
            }
            front = nextFront;
        }
        if (leaves.isEmpty()) {
            // Logs with no leaves held up by them are not a tree.
            return null;
        }
        Comparator<int[]> topDown = Comparator.comparingInt((int[] p) -> -p[1]);
        // The sort is stable, so entries of the same height keep the order they were found in.
        logs.sort(topDown);
        leaves.sort(topDown);
        return new Tree(List.copyOf(logs), List.copyOf(leaves));
    }

    private static final int[][] SIDES = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    private static long key(int x, int y, int z) {
        // x and z keep 26 bits each (-33554432 to 33554431), and y keeps 12 bits, so two y values
        // 4096 apart share a key. For example, key(1, 64, 2) = 1 << 38 | 2 << 12 | 64.
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }
}
