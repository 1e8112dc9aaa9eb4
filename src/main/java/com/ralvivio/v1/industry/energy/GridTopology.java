package com.ralvivio.v1.industry.energy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/**
 * Pure faraday-grid topology: given pylon positions, the connected networks and
 * where a machine plugs in.
 *
 * <p>A grid is a <b>connected component of the {@value #PYLON_REACH}-block reach graph</b>: a
 * pylon joins the grid of every pylon within {@value #PYLON_REACH} blocks of it. One network can
 * stretch far through a chain of relays, and a lone pylon is simply its own one-node network.
 *
 * <p>Everything here is a pure function of <b>positions</b>: no level, no block state, no
 * time.
 */
public final class GridTopology {

    /** The faraday-pylon reach, in blocks, measured as straight-line distance. */
    public static final int PYLON_REACH = 64;

    /**
     * Squared once here, so every reach test compares squared distances and never takes a square
     * root; 64 × 64 = 4096.
     */
    private static final long REACH_SQUARED = (long) PYLON_REACH * PYLON_REACH;

    private GridTopology() {}

    /** {@code true} when {@code a} and {@code b} are within one pylon's reach. */
    public static boolean inReach(BlockPos a, BlockPos b) {
        return a.distSqr(b) <= REACH_SQUARED;
    }

    /**
     * The grid's connected components: each inner list is one network, empty
     * for no pylons. Networks are listed by their lexicographically-smallest pylon, so
     * component numbering is stable from one call to the next; inside a network pylons are in
     * position order, so attachment ties always break the same way (see
     * {@link #networkOf}).
     *
     * <p>Input order does not matter and duplicates are dropped. Pylons
     * are bucketed into {@value #PYLON_REACH}-block cells so each one is only tested against
     * its 27 neighbouring buckets rather than all the others.
     */
    public static List<List<BlockPos>> networks(Collection<BlockPos> pylons) {
        // The TreeSet drops duplicates and sorts by position, so index i is the i-th smallest
        // pylon and input order cannot change the result.
        var nodes = new ArrayList<>(new TreeSet<>(pylons));
        int n = nodes.size();
        var parent = new int[n];
        for (int i = 0; i < n; i++) {
            parent[i] = i;
        }
        // Bucket by cell so the neighbourhood search stays local instead of all-pairs.
        var cells = new HashMap<Long, List<Integer>>();
        for (int i = 0; i < n; i++) {
            cells.computeIfAbsent(cellKey(nodes.get(i)), k -> new ArrayList<>()).add(i);
        }
        for (int i = 0; i < n; i++) {
            var p = nodes.get(i);
            // floorDiv rather than division keeps negative coordinates in the right cell: x = -1
            // falls in cell -1, not cell 0.
            int cx = Math.floorDiv(p.getX(), PYLON_REACH);
            int cy = Math.floorDiv(p.getY(), PYLON_REACH);
            int cz = Math.floorDiv(p.getZ(), PYLON_REACH);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        var near = cells.get(key(cx + dx, cy + dy, cz + dz));
                        if (near == null) {
                            continue;
                        }
                        for (int j : near) {
                            // Only j > i is tested, so each pair is tried once; the union is
                            // symmetric, so nothing is lost.
                            if (j > i && inReach(p, nodes.get(j))) {
                                union(parent, i, j);
                            }
                        }
                    }
                }
            }
        }
        // Group in sorted order, so each network's pylons come out in position order.
        var groups = new HashMap<Integer, List<BlockPos>>();
        // Because i runs in sorted order, each group's first element is its smallest pylon, which
        // is what the sort below compares.
        for (int i = 0; i < n; i++) {
            groups.computeIfAbsent(find(parent, i), k -> new ArrayList<>()).add(nodes.get(i));
        }
        var out = new ArrayList<List<BlockPos>>(groups.values());
        // Groups are never empty, so g.get(0) always exists; an empty pylon collection yields an
        // empty list.
        out.sort(Comparator.comparing(g -> g.get(0)));
        return out;
    }

    /** Where a machine plugs into the grid: which network, and which pylon carries it. */
    public record Attachment(int network, BlockPos pylon) {}

    /**
     * Which network a machine at {@code machine} plugs into: the network of its nearest pylon
     * in reach, {@code -1} when none is. Ties are decided by the smaller pylon position, which
     * also makes this well-defined across the connected components a machine sits between.
     */
    public static int networkOf(BlockPos machine, List<List<BlockPos>> networks) {
        var a = attachSlowly(machine, networks);
        return a == null ? -1 : a.network();
    }

    /**
     * The slow, level-free attachment lookup: every pylon of every network is tested.
     * {@link Index} does the same job in bounded cells.
     */
    public static @Nullable Attachment attachSlowly(BlockPos machine, List<List<BlockPos>> networks) {
        Attachment best = null;
        long bestDist = Long.MAX_VALUE;
        // The network index k is the position in the given list, so it only matches networks()
        // output when the same list is passed.
        for (int k = 0; k < networks.size(); k++) {
            for (var pylon : networks.get(k)) {
                // The long cast keeps the comparison with REACH_SQUARED in integer steps; distSqr
                // returns a double.
                long d = (long) machine.distSqr(pylon);
                if (d <= REACH_SQUARED && closer(d, pylon, bestDist, best)) {
                    best = new Attachment(k, pylon);
                    bestDist = d;
                }
            }
        }
        return best;
    }

    private static boolean closer(long d, BlockPos pylon, long bestDist, @Nullable Attachment best) {
        // The position tie-break makes the result independent of visit order, so the slow scan and
        // Index.attach agree.
        return best == null || d < bestDist || (d == bestDist && pylon.compareTo(best.pylon()) < 0);
    }

    /** Bucket size = reach, so a pylon in reach is always in the 3×3×3 block around its machine. */
    private static long cellKey(BlockPos p) {
        return key(
                Math.floorDiv(p.getX(), PYLON_REACH),
                Math.floorDiv(p.getY(), PYLON_REACH),
                Math.floorDiv(p.getZ(), PYLON_REACH));
    }

    private static long key(int x, int y, int z) {
        // 21 bits per axis, packed into one long
        return ((long) (x & 0x1FFFFF) << 42) | ((long) (y & 0x1FFFFF) << 21) | (z & 0x1FFFFF);
    }

    /**
     * A network index whose attachment lookup visits only the caller's 3×3×3 block
     * of reach cells (≤27 buckets) instead of every pylon of every network. It makes no
     * decision the slow scan wouldn't: nearest-pylon, ties to the smaller position,
     * nothing when out of reach.
     */
    public static Index index(List<List<BlockPos>> networks) {
        return new Index(networks);
    }

    /** The spatial index described in {@link #index}. */
    public static final class Index {
        private final Map<Long, List<Attachment>> cells = new HashMap<>();

        private Index(List<List<BlockPos>> networks) {
            for (int k = 0; k < networks.size(); k++) {
                for (var pylon : networks.get(k)) {
                    // One bucket per cell holds pylons of any network, each tagged with its
                    // network index.
                    cells.computeIfAbsent(cellKey(pylon), c -> new ArrayList<>())
                            .add(new Attachment(k, pylon));
                }
            }
        }

        /** The attachment for {@code machine}, or {@code null} when nothing is in reach. */
        public @Nullable Attachment attach(BlockPos machine) {
            int cx = Math.floorDiv(machine.getX(), PYLON_REACH);
            int cy = Math.floorDiv(machine.getY(), PYLON_REACH);
            int cz = Math.floorDiv(machine.getZ(), PYLON_REACH);
            Attachment best = null;
            long bestDist = Long.MAX_VALUE;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        // A pylon within 64 blocks differs by at most one cell on each axis, so
                        // these 27 cells hold every candidate.
                        var near = cells.get(key(cx + dx, cy + dy, cz + dz));
                        if (near == null) {
                            continue;
                        }
                        for (var a : near) {
                            long d = (long) machine.distSqr(a.pylon());
                            if (d <= REACH_SQUARED && closer(d, a.pylon(), bestDist, best)) {
                                best = a;
                                bestDist = d;
                            }
                        }
                    }
                }
            }
            return best;
        }
    }

    /**
     * A wire between two pylons, stored in canonical order: it is a fact about
     * <b>layout</b>, not a graph abstraction.
     */
    public record Link(BlockPos a, BlockPos b) {
        public Link {
            // Canonical order, so a link is one key whichever way round it was found.
            if (a.compareTo(b) > 0) {
                var t = a;
                a = b;
                b = t;
            }
        }
    }

    /**
     * The wires inside one network: a minimum spanning tree under squared distance. The shape
     * is deterministic for a given pylon order. A lone pylon has no wires; a two-pylon network
     * has the one.
     */
    public static List<Link> links(List<BlockPos> network) {
        int n = network.size();
        if (n < 2) {
            return List.of();
        }
        var best = new long[n];
        var from = new int[n];
        var done = new boolean[n];
        Arrays.fill(best, Long.MAX_VALUE);
        Arrays.fill(from, -1);
        // Pylon 0 is the root: it joins first with no link, and every later pylon adds exactly one
        // link, giving n - 1 in all.
        best[0] = 0L;
        var out = new ArrayList<Link>(n - 1);
        for (int step = 0; step < n; step++) {
            // The cheapest pylon not yet attached joins the tree next - Prim, O(n²).
            int u = -1;
            for (int i = 0; i < n; i++) {
                // Strict < keeps the lowest index on ties, which makes the tree deterministic for
                // a given pylon order.
                if (!done[i] && (u < 0 || best[i] < best[u])) {
                    u = i;
                }
            }
            done[u] = true;
            var pu = network.get(u);
            if (from[u] >= 0) {
                out.add(new Link(network.get(from[u]), pu));
            }
            for (int v = 0; v < n; v++) {
                if (done[v]) {
                    continue;
                }
                // No reach check: the tree may join two pylons more than 64 blocks apart when they
                // are linked only through relays.
                long d = (long) pu.distSqr(network.get(v));
                // Strict < keeps the earlier parent when distances are equal.
                if (d < best[v]) {
                    best[v] = d;
                    from[v] = u;
                }
            }
        }
        return out;
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i) {
            // Path halving points each visited node at its grandparent, which shortens later
            // finds.
            parent[i] = parent[parent[i]]; // path halving keeps the trees flat
            i = parent[i];
        }
        return i;
    }

    private static void union(int[] parent, int a, int b) {
        int ra = find(parent, a);
        int rb = find(parent, b);
        if (ra != rb) {
            // The smaller root wins, so a root is its component's smallest member.
            if (ra < rb) {
                // Since union always keeps the smaller root, a component's root is its smallest
                // index.
                parent[rb] = ra;
            } else {
                parent[ra] = rb;
            }
        }
    }
}
