package com.ralvivio.v1.washitsu.sliding.proof;

import java.util.ArrayList;
import java.util.List;

/**
 * Occlusion checks for a row of sliding screens.
 *
 * <p>At a fixed height $y$ every non-horizontal quad that spans $y$ gives
 * an interval on the screen whose ends move linearly with $t=\tan\psi$.
 * For each of the four sign combinations (front/back, left/right) the
 * uncovered length is evaluated at every pairwise crossing of those
 * lines, plus $0$ and the cap, and the worst value is reported.
 * {@link #sweep} offers an independent random 3D ray count over the same
 * quads.
 */
public final class ScreenOcclusion {

    private ScreenOcclusion() {}

    /** Tolerance, px. */
    public static final double EPSILON_PX = 1e-9;

    private static final double HEIGHT_PX = 16.0 + 16.0;

    /** The result of an exhaustive proof over every bright band. */
    public record Proof(double maxLeakPx, double atPsiDeg, int anglesChecked) {}

    /**
     * The non-horizontal quads of a row that span height {@code y}, split
     * by the axis they face along.
     */
    private static final class Cut {
        // quads facing along z: plane coordinate, x extent, normal sign
        final double[] zCoord, zLo, zHi;
        final int[] zNormal;
        // quads facing along x: plane coordinate, z extent, normal sign
        final double[] xCoord, xLo, xHi;
        final int[] xNormal;

        Cut(List<Quad> quads, double y) {
            // First pass only counts, so the arrays can be sized exactly before the second pass
            // fills them; both passes must use the same filters.
            int nz = 0, nx = 0;
            for (Quad q : quads) {
                if (q.axis() == 1) continue;
                // The 1e-12 slack keeps quads whose y-edge lands exactly on the cut height, so a
                // band cut taken at an edge still sees both neighbours.
                if (q.lo()[1] - 1e-12 > y || y > q.hi()[1] + 1e-12) continue;
                if (q.axis() == 2) nz++; else nx++;
            }
            zCoord = new double[nz]; zLo = new double[nz]; zHi = new double[nz]; zNormal = new int[nz];
            xCoord = new double[nx]; xLo = new double[nx]; xHi = new double[nx]; xNormal = new int[nx];
            int iz = 0, ix = 0;
            for (Quad q : quads) {
                if (q.axis() == 1) continue;
                if (q.lo()[1] - 1e-12 > y || y > q.hi()[1] + 1e-12) continue;
                if (q.axis() == 2) {
                    zCoord[iz] = q.coord(); zLo[iz] = q.lo()[0]; zHi[iz] = q.hi()[0];
                    zNormal[iz] = q.normal(); iz++;
                } else {
                    xCoord[ix] = q.coord(); xLo[ix] = q.lo()[2]; xHi[ix] = q.hi()[2];
                    xNormal[ix] = q.normal(); ix++;
                }
            }
        }
    }

    /**
     * Intervals of one cut at one sign combination, as lines in {@code t}:
     * {@code start = u + m*t}, {@code end = v + n*t}.
     */
    private static final class Intervals {
        final double[] u, m, v, n;
        final int count;

        Intervals(Cut cut, int dz, int s) {
            // k folds the front/back and left/right signs into one slope factor; with s and dz
            // each +1 or -1, k is also +1 or -1.
            int k = s * dz;
            int c = 0;
            double[] u = new double[cut.zCoord.length + cut.xCoord.length];
            double[] m = new double[u.length], v = new double[u.length], n = new double[u.length];
            for (int i = 0; i < cut.zCoord.length; i++) {
                // Only quads whose normal opposes the viewing direction along z count; faces
                // turned away or edge-on never block.
                if (cut.zNormal[i] * dz >= 0) continue;
                // A z-facing quad keeps its x extent but shifts sideways by its depth from the
                // mid-plane z=8 times the gradient, so both ends share one slope.
                double bm = -k * (cut.zCoord[i] - 8.0);
                u[c] = cut.zLo[i]; m[c] = bm; v[c] = cut.zHi[i]; n[c] = bm; c++;
            }
            for (int i = 0; i < cut.xCoord.length; i++) {
                // Same rule across x: a face blocks only when its normal opposes the lateral sign.
                if (cut.xNormal[i] * s >= 0) continue;
                double a = cut.xLo[i] - 8.0, b = cut.xHi[i] - 8.0;
                u[c] = cut.xCoord[i]; v[c] = cut.xCoord[i];
                // An x-facing quad projects to a zero-width point at t=0 that widens with t; the
                // sign of k picks which z end gives the lower slope so start stays at or below end
                // for t >= 0.
                m[c] = k > 0 ? -k * b : -k * a;
                n[c] = k > 0 ? -k * a : -k * b; c++;
            }
            this.u = u; this.m = m; this.v = v; this.n = n; this.count = c;
        }
    }

    /** Uncovered length of the band at gradient {@code t}. */
    private static final class Evaluator {
        final Intervals iv;
        final double width;
        final double[] starts, ends;
        final int[] order;

        Evaluator(Intervals iv, double width) {
            this.iv = iv; this.width = width;
            this.starts = new double[iv.count];
            this.ends = new double[iv.count];
            this.order = new int[iv.count];
            for (int i = 0; i < iv.count; i++) order[i] = i;
        }

        double leakAt(double t) {
            int c = iv.count;
            for (int i = 0; i < c; i++) {
                starts[i] = iv.u[i] + iv.m[i] * t;
                ends[i] = iv.v[i] + iv.n[i] * t;
            }
            // Insertion sort over the previous order: between nearby t values the starts barely
            // reorder, so this is close to linear per call.
            for (int i = 1; i < c; i++) {
                int key = order[i];
                double ks = starts[key];
                int j = i - 1;
                while (j >= 0 && starts[order[j]] > ks) { order[j + 1] = order[j]; j--; }
                order[j + 1] = key;
            }
            return uncovered(starts, ends, order, c, width);
        }
    }

    static double uncovered(double[] starts, double[] ends, int[] order, int count, double width) {
        double leak = 0.0, cursor = 0.0;
        for (int i = 0; i < count; i++) {
            double s = starts[order[i]], e = ends[order[i]];
            // A gap counts only the part that lies inside [0, width]; starts below 0 add nothing
            // because the cursor begins at 0.
            if (s > cursor && cursor < width) leak += Math.min(s, width) - cursor;
            cursor = Math.max(cursor, e);
            // Once the band is covered, later intervals cannot add leak, so the scan stops.
            if (cursor >= width) break;
        }
        // Whatever stays uncovered past the last interval end, up to width, is leak as well; with
        // no intervals the whole width leaks.
        if (cursor < width) leak += width - cursor;
        return leak;
    }

    /**
     * Uncovered length of {@code [0, width]} for arbitrary
     * {@code {start, end}} intervals.
     */
    public static double uncoveredLength(double[][] intervals, double width) {
        Integer[] idx = new Integer[intervals.length];
        double[] starts = new double[intervals.length];
        double[] ends = new double[intervals.length];
        for (int i = 0; i < idx.length; i++) {
            starts[i] = intervals[i][0]; ends[i] = intervals[i][1]; idx[i] = i;
        }
        java.util.Arrays.sort(idx, (p, q) -> Double.compare(starts[p], starts[q]));
        int[] order = new int[idx.length];
        for (int i = 0; i < idx.length; i++) order[i] = idx[i];
        return uncovered(starts, ends, order, order.length, width);
    }

    /**
     * Mid-band heights at which to cut: every quad y-edge inside the
     * screen splits it into bands where the quad set is constant, so the
     * series of per-band proofs cannot step over a transition.
     */
    public static List<Double> bandCuts(ScreenRow row) {
        // 0 and the screen height always bound the edge list, so a row with no inner edges still
        // yields one cut at mid-height, 16.
        List<Double> edges = new ArrayList<>(List.of(0.0, HEIGHT_PX));
        for (Quad q : row.quads()) {
            for (double y : new double[]{q.lo()[1], q.hi()[1]}) {
                // Edges on or outside the screen's own bounds are skipped because 0 and HEIGHT_PX
                // are already present.
                if (y > EPSILON_PX && y < HEIGHT_PX - EPSILON_PX) edges.add(y);
            }
        }
        edges.sort(null);
        List<Double> cuts = new ArrayList<>();
        for (int i = 0; i + 1 < edges.size(); i++) {
            // Coincident edges would give an empty band; only gaps wider than EPSILON_PX produce a
            // cut.
            if (edges.get(i + 1) - edges.get(i) > EPSILON_PX) {
                cuts.add((edges.get(i) + edges.get(i + 1)) / 2.0);
            }
        }
        return cuts;
    }

    /** Leak at one height, angle and sign combination. */
    public static double leakPx(ScreenRow row, double yPx, double psiDeg,
            boolean fromFront, int lateralSign) {
        // Rejects anything other than +1 or -1 before it reaches the slope arithmetic.
        checkSign(lateralSign);
        Evaluator eval = new Evaluator(
                new Intervals(new Cut(row.quads(), yPx), fromFront ? -1 : 1, lateralSign),
                row.widthPx());
        return eval.leakAt(Math.tan(Math.toRadians(psiDeg)));
    }

    /**
     * Worst leak over every band and all four sign combinations, at one
     * angle.
     */
    public static double worstLeakPx(ScreenRow row, double psiDeg) {
        double t = Math.tan(Math.toRadians(psiDeg));
        double worst = 0.0;
        for (double y : bandCuts(row)) {
            Cut cut = new Cut(row.quads(), y);
            for (int dz = -1; dz <= 1; dz += 2)
                for (int s = -1; s <= 1; s += 2)
                    worst = Math.max(worst,
                            new Evaluator(new Intervals(cut, dz, s), row.widthPx()).leakAt(t));
        }
        return worst;
    }

    /**
     * Exhaustive proof over every obstruction-constant band and every
     * angle in {@code [0, maxPsiDeg]}.
     */
    public static Proof proveHorizontal(ScreenRow row, double maxPsiDeg) {
        double worst = 0.0;
        double atDeg = 0.0;
        int checked = 0;
        for (double y : bandCuts(row)) {
            Proof band = proveBand(row, y, maxPsiDeg);
            checked += band.anglesChecked();
            // Strict comparison keeps the first band reaching the worst leak, so atDeg reports
            // that band's angle on ties.
            if (band.maxLeakPx() > worst) {
                worst = band.maxLeakPx();
                atDeg = band.atPsiDeg();
            }
        }
        return new Proof(worst, atDeg, checked);
    }

    /**
     * Worst leak over one band's quad set and all sign combinations below
     * {@code maxPsiDeg}, evaluated at the pairwise crossings of the
     * interval lines.
     */
    public static Proof proveBand(ScreenRow row, double yPx, double maxPsiDeg) {
        double tMax = Math.tan(Math.toRadians(maxPsiDeg));
        double width = row.widthPx();
        Cut cut = new Cut(row.quads(), yPx);

        double worst = 0.0;
        double atDeg = 0.0;
        int checked = 0;
        for (int dz = -1; dz <= 1; dz += 2)
            for (int s = -1; s <= 1; s += 2) {
                Intervals iv = new Intervals(cut, dz, s);
                Evaluator eval = new Evaluator(iv, width);
                // Between consecutive critical t values no two interval ends swap order, so the
                // uncovered length is linear there and its maximum is at one of these points.
                for (double t : criticalTs(iv, width, tMax)) {
                    double leak = eval.leakAt(t);
                    checked++;
                    if (leak > worst) {
                        worst = leak;
                        // Reports the angle, not the gradient; t = 1 gives 45 degrees.
                        atDeg = Math.toDegrees(Math.atan(t));
                    }
                }
            }
        return new Proof(worst, atDeg, checked);
    }

    /** $0$, {@code tMax}, and every in-range pairwise crossing, sorted and deduplicated. */
    private static double[] criticalTs(Intervals iv, double width, double tMax) {
        int c = iv.count;
        // Each interval gives a start line and an end line, plus the constant lines 0 and width
        // for the band edges.
        int lines = 2 * c + 2;
        double[] a = new double[lines], b = new double[lines];
        for (int i = 0; i < c; i++) {
            a[i] = iv.u[i]; b[i] = iv.m[i];
            a[c + i] = iv.v[i]; b[c + i] = iv.n[i];
        }
        a[2 * c] = 0;     b[2 * c] = 0;     // left band edge
        a[2 * c + 1] = width; b[2 * c + 1] = 0;   // right band edge

        // Room for every pair's crossing plus the two fixed values 0 and tMax; for 3 intervals, 8
        // lines give 28 crossings and 30 slots.
        double[] ts = new double[lines * (lines - 1) / 2 + 2];
        int count = 0;
        ts[count++] = 0.0;
        ts[count++] = tMax;
        for (int i = 0; i < lines; i++)
            for (int j = i + 1; j < lines; j++) {
                double db = b[i] - b[j];
                // Parallel lines never cross, so they add no critical t.
                if (Math.abs(db) < 1e-12) continue;
                double t = (a[j] - a[i]) / db;
                // Only crossings strictly inside (0, tMax) are added; the two ends are already
                // present.
                if (t > 0.0 && t < tMax) ts[count++] = t;
            }
        java.util.Arrays.sort(ts, 0, count);
        // dedup
        int kept = 0;
        for (int i = 0; i < count; i++) {
            // Crossings within 1e-12 of the last kept value are treated as one point.
            if (kept == 0 || ts[i] - ts[kept - 1] > 1e-12) ts[kept++] = ts[i];
        }
        return java.util.Arrays.copyOf(ts, kept);
    }

    // ------------------------------------------------------------------
    // Random 3D rays.
    // ------------------------------------------------------------------

    /** Counts of a 3D sweep: rays drawn, rays that entered validly, rays that leaked. */
    public record Sweep(int rays, int valid, int leaked) {}

    /** Leak count of a random 3D sweep — see {@link #sweep(ScreenRow, int, long)}. */
    public static int sweep3d(ScreenRow row, int rays, long seed) {
        return sweep(row, rays, seed).leaked();
    }

    /**
     * Random 3D rays from the screen's mid-plane, tested against every
     * quad of the row; a ray leaks when no quad blocks it.
     */
    public static Sweep sweep(ScreenRow row, int rays, long seed) {
        List<Quad> quads = row.quads();
        int nq = quads.size();
        int[] axis = new int[nq], normal = new int[nq];
        double[] coord = new double[nq];
        double[][] lo = new double[nq][], hi = new double[nq][];
        for (int i = 0; i < nq; i++) {
            Quad q = quads.get(i);
            axis[i] = q.axis(); normal[i] = q.normal(); coord[i] = q.coord();
            lo[i] = q.lo(); hi[i] = q.hi();
        }
        double width = row.widthPx();
        java.util.Random rnd = new java.util.Random(seed);
        int valid = 0, leaked = 0;
        double[] o = new double[3], d = new double[3];
        for (int r = 0; r < rays; r++) {
            double x8 = rnd.nextDouble() * width;
            double y8 = rnd.nextDouble() * HEIGHT_PX;
            // psi stays under 89 degrees so cos(psi) and d[2] never reach zero and tHit stays
            // finite.
            double psi = Math.toRadians(rnd.nextDouble() * 89.0);
            double phi = Math.toRadians(-85.0 + rnd.nextDouble() * 170.0);
            int s = rnd.nextBoolean() ? 1 : -1;
            int dz = rnd.nextBoolean() ? 1 : -1;
            d[0] = s * Math.sin(psi) * Math.cos(phi);
            d[1] = Math.sin(phi);
            d[2] = dz * Math.cos(psi) * Math.cos(phi);
            o[0] = x8;
            o[1] = y8;
            o[2] = 8.0;
            // Distance along the ray to the entry plane: z=16 when moving toward -z, z=0
            // otherwise, starting from the mid-plane z=8.
            double tHit = ((d[2] < 0 ? 16.0 : 0.0) - o[2]) / d[2];
            // Rays that would pass below the floor are dropped before valid is counted, so valid
            // can be less than rays.
            if (o[1] + tHit * d[1] < 0) continue;   // enters below the floor, not counted
            valid++;
            boolean blocked = false;
            for (int i = 0; i < nq && !blocked; i++) {
                int a = axis[i];
                // Faces whose normal does not oppose the ray cannot block it.
                if (normal[i] * d[a] >= 0) continue;
                double tau = (coord[i] - o[a]) / d[a];
                // Hits before the entry plane lie inside the screen itself and are ignored.
                if (tau < tHit - EPSILON_PX) continue;   // outside the entry plane
                boolean inside = true;
                for (int k = 0; k < 3 && inside; k++) {
                    if (k == a) continue;
                    double p = o[k] + tau * d[k];
                    inside = p >= lo[i][k] - EPSILON_PX && p <= hi[i][k] + EPSILON_PX;
                }
                blocked = inside;
            }
            if (!blocked) leaked++;
        }
        return new Sweep(rays, valid, leaked);
    }

    private static void checkSign(int sign) {
        if (sign != 1 && sign != -1)
            throw new IllegalArgumentException("lateralSign must be +1 or -1, not " + sign);
    }
}
