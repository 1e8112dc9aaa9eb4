package com.ralvivio.v1.maglev.track;

import com.ralvivio.v1.maglev.RyuseiLimits;
import com.ralvivio.v1.oke.rig.RigMath;

/**
 * Bakes a routed polyline into a {@link TrackPath}: builds one C2 cubic spline per line and
 * resamples it every 0.5 of arc length, reporting total length, a banked frame, heading and bank per
 * row, and the sharpest curve.
 */
public final class TrackBake {

    /** Simpson panels per spline segment for the arc-length table. */
    private static final int PANELS = 256;

    private TrackBake() {}

    /**
     * Bakes {@code relative} (node positions relative to the anchor, &gt;= 2 nodes) against global anchor
     * {@code (ax, ay, az)}.
     */
    public static TrackPath bake(double ax, double ay, double az, double[] relative) {
        // Any values past the last full triple are ignored, so a length of 7 gives two nodes.
        final int n = relative.length / 3;
        if (n < 2) throw new IllegalArgumentException("a line needs two nodes, got " + n);

        // Spline parameter is chord length, so each segment's parameter runs from 0 to h[i], not 0
        // to 1.
        final double[] h = new double[n - 1];         // h[i]: node i -> i+1
        for (int i = 0; i < n - 1; i++) {
            final double dx = relative[3 * (i + 1)] - relative[3 * i];
            final double dy = relative[3 * (i + 1) + 1] - relative[3 * i + 1];
            final double dz = relative[3 * (i + 1) + 2] - relative[3 * i + 2];
            h[i] = Math.sqrt(dx * dx + dy * dy + dz * dz);
        }

        final double[][] m = new double[3][n];
        for (int c = 0; c < 3; c++) solveSecond(relative, h, c, m[c]);

        // Layout is PANELS entries per segment plus a leading zero; cum[i*PANELS+k] is arc length
        // at panel k of segment i.
        final double[] cum = new double[PANELS * (n - 1) + 1];
        for (int i = 0; i < n - 1; i++) {
            final double w = h[i] / PANELS;
            for (int k = 0; k < PANELS; k++) {
                final double ta = k * w;
                final double tb = (k + 1) * w;
                final double tm = (ta + tb) / 2.0;
                final double ga = speedAt(relative, h, m, i, ta);
                final double gm = speedAt(relative, h, m, i, tm);
                final double gb = speedAt(relative, h, m, i, tb);
                // Simpson's rule on speed over one panel: width/6 times (start + 4*middle + end).
                cum[i * PANELS + k + 1] = cum[i * PANELS + k] + w / 6.0 * (ga + 4.0 * gm + gb);
            }
        }
        final double total = cum[cum.length - 1];

        // Rows sit every 0.5 of arc length; a tail shorter than one step gets no row of its own.
        final int segments = (int) Math.floor(total / RyuseiLimits.ROW_SPACING);
        final int rowCount = segments + 1;
        final double[] rows = new double[rowCount * TrackPath.STRIDE];
        final double[] pos = new double[3];
        final double[] der = new double[3];
        int p = 0;
        for (int j = 0; j < rowCount; j++) {
            final double sj = j * RyuseiLimits.ROW_SPACING;
            while (p < cum.length - 2 && cum[p + 1] <= sj) p++;
            final int seg = p / PANELS;
            final int k = p % PANELS;
            final double w = h[seg] / PANELS;
            final double span = cum[p + 1] - cum[p];
            // A zero-length panel would divide by zero, so the row takes the panel start.
            final double frac = span > 0.0 ? (sj - cum[p]) / span : 0.0;
            // This maps arc length back to the segment parameter by linear interpolation inside
            // one panel.
            final double t = (k + frac) * w;
            pointAt(relative, h, m, seg, t, pos);
            derivAt(relative, h, m, seg, t, der);
            final double dl = Math.sqrt(der[0] * der[0] + der[1] * der[1] + der[2] * der[2]);
            final int b = j * TrackPath.STRIDE;
            rows[b] = pos[0];
            rows[b + 1] = pos[1];
            rows[b + 2] = pos[2];
            // Storing the unit tangent makes later frame and curvature steps independent of
            // parameter speed.
            rows[b + 3] = der[0] / dl;
            rows[b + 4] = der[1] / dl;
            rows[b + 5] = der[2] / dl;
        }

        // Curvature and the banked frame. Interior rows carry curvature; endpoints copy their neighbour.
        final double[] kappa = new double[rowCount];
        final double[] kappaLeft = new double[rowCount];    // signed, + = turning left
        double minRadius = Double.POSITIVE_INFINITY;
        double minRadiusAt = 0.0;
        double maxKappa = 0.0;
        for (int j = 1; j < rowCount - 1; j++) {
            final int bp = (j - 1) * TrackPath.STRIDE;
            final int bn = (j + 1) * TrackPath.STRIDE;
            final double ex = rows[bn + 3] - rows[bp + 3];
            final double ey = rows[bn + 4] - rows[bp + 4];
            final double ez = rows[bn + 5] - rows[bp + 5];
            // Rows j-1 and j+1 lie 1.0 of arc apart, so the tangent difference over 1.0
            // approximates curvature. On a circle of radius 10, tangents turn about 0.1 rad,
            // giving kappa 0.1.
            kappa[j] = Math.sqrt(ex * ex + ey * ey + ez * ez) / 1.0;
            // These are horizontal (x,z) lengths of the neighbouring tangents, used to normalise
            // the turn sign to the ground plane.
            final double hp = Math.sqrt(rows[bp + 3] * rows[bp + 3] + rows[bp + 5] * rows[bp + 5]);
            final double hn = Math.sqrt(rows[bn + 3] * rows[bn + 3] + rows[bn + 5] * rows[bn + 5]);
            // This is the y component of the cross product of the two tangents, so its sign gives
            // the turn direction.
            final double cross = rows[bp + 5] * rows[bn + 3] - rows[bp + 3] * rows[bn + 5];
            kappaLeft[j] = hp * hn < 1e-12 ? 0.0 : cross / (hp * hn) / 1.0;
            if (kappa[j] > maxKappa) {
                maxKappa = kappa[j];
                // This records the arc length of the sharpest row, not its index.
                minRadiusAt = j * RyuseiLimits.ROW_SPACING;
            }
        }
        // With two rows or fewer there is no interior row; curvature stays zero.
        if (rowCount > 2) {
            // Endpoints have no neighbour on one side, so they reuse the nearest interior value.
            kappa[0] = kappa[1];
            kappa[rowCount - 1] = kappa[rowCount - 2];
            kappaLeft[0] = kappaLeft[1];
            kappaLeft[rowCount - 1] = kappaLeft[rowCount - 2];
        }
        if (maxKappa > 0.0) minRadius = 1.0 / maxKappa;

        // Bank from signed curvature, smoothed by two passes of a 32-row boxcar, then clamped.
        double maxSlope = 0.0;
        // Two passes of a 65-row average give a triangular weighting about 129 rows (64.5 of arc)
        // wide. This eases bank in and out instead of stepping.
        double[] smooth = kappaLeft;
        for (int pass = 0; pass < 2; pass++) smooth = smoothRows(smooth, RyuseiLimits.BANK_SMOOTH_ROWS);
        final double[] bank = new double[rowCount];
        for (int j = 0; j < rowCount; j++) {
            // The scale is 1600 degrees per unit curvature. kappa 0.005 (radius 200) gives 8
            // degrees, so any curve tighter than radius 200 hits the clamp.
            bank[j] = clampBank(RyuseiLimits.BANK_GAIN_DEG * smooth[j]);
        }

        double prevHeading = 0.0;
        for (int j = 0; j < rowCount; j++) {
            final int b = j * TrackPath.STRIDE;
            final double tx = rows[b + 3];
            final double ty = rows[b + 4];
            final double tz = rows[b + 5];

            // Level normal: world up with its tangent component removed.
            maxSlope = Math.max(maxSlope, Math.abs(ty));
            // This is up minus (up·t)t, which is perpendicular to the tangent and has no roll.
            double nx = -ty * tx;
            double ny = 1.0 - ty * ty;
            double nz = -ty * tz;
            final double nl = Math.sqrt(nx * nx + ny * ny + nz * nz);
            nx /= nl;
            ny /= nl;
            final double nnz = nz / nl;

            // Binormal l = n x t.
            final double lx = ny * tz - nnz * ty;
            final double ly = nnz * tx - nx * tz;
            final double lz = nx * ty - ny * tx;

            final double cb = RigMath.cosDeg(bank[j]);
            final double sb = RigMath.sinDeg(bank[j]);
            // This rotates the level normal about the tangent by the bank angle toward the
            // binormal.
            rows[b + 6] = cb * nx + sb * lx;
            rows[b + 7] = cb * ny + sb * ly;
            rows[b + 8] = cb * nnz + sb * lz;

            // Unwrap heading across ±180 so it stays continuous along the line.
            double raw = Math.toDegrees(StrictMath.atan2(-tx, tz));
            if (j == 0) {
                prevHeading = raw;
            } else {
                while (raw - prevHeading > 180.0) raw -= 360.0;
                while (raw - prevHeading < -180.0) raw += 360.0;
                prevHeading = raw;
            }
            rows[b + 9] = prevHeading;
            rows[b + 10] = bank[j];
        }

        return new TrackPath(ax, ay, az, segments, rows, minRadius, minRadiusAt, maxSlope, total);
    }

    /** Clamps a track bank in degrees to ±8. */
    static double clampBank(double deg) {
        if (deg > RyuseiLimits.BANK_MAX_DEG) return RyuseiLimits.BANK_MAX_DEG;
        if (deg < -RyuseiLimits.BANK_MAX_DEG) return -RyuseiLimits.BANK_MAX_DEG;
        return deg;
    }

    /** Centred moving average over {@code 2*radius+1} rows, clamped at the ends. */
    private static double[] smoothRows(double[] values, int radius) {
        final int count = values.length;
        final double[] out = new double[count];
        for (int j = 0; j < count; j++) {
            // Near the ends the window shrinks, and the divisor counts only the rows actually
            // summed.
            final int lo = Math.max(0, j - radius);
            final int hi = Math.min(count - 1, j + radius);
            double sum = 0.0;
            for (int q = lo; q <= hi; q++) sum += values[q];
            out[j] = sum / (hi - lo + 1);
        }
        return out;
    }

    /**
     * Solves the natural-spline second derivatives for one coordinate {@code c}, writing {@code M} for
     * nodes {@code 0..n-1} with {@code M[0] = M[n-1] = 0}. Thomas algorithm on the interior system.
     */
    private static void solveSecond(double[] nodes, double[] h, int c, double[] mOut) {
        final int n = mOut.length;
        if (n <= 2) return;                      // two nodes: a straight chord, M stays zero
        final int k = n - 2;                     // interior unknowns
        final double[] cp = new double[k];
        final double[] dp = new double[k];
        for (int t = 0; t < k; t++) {
            final int i = t + 1;                 // node index this equation is about
            final double sub = h[i - 1];
            // Row i of the tridiagonal system is h[i-1]*M[i-1] + 2(h[i-1]+h[i])*M[i] + h[i]*M[i+1]
            // = rhs.
            final double diag = 2.0 * (h[i - 1] + h[i]);
            final double sup = h[i];
            final double rhs = 6.0 * (
                    (nodes[3 * (i + 1) + c] - nodes[3 * i + c]) / h[i]
                  - (nodes[3 * i + c] - nodes[3 * (i - 1) + c]) / h[i - 1]);
            if (t == 0) {
                cp[t] = sup / diag;
                dp[t] = rhs / diag;
            } else {
                // Forward elimination removes the sub-diagonal. The diagonal dominance of this
                // system keeps den nonzero while h is positive.
                final double den = diag - sub * cp[t - 1];
                cp[t] = sup / den;
                dp[t] = (rhs - sub * dp[t - 1]) / den;
            }
        }
        mOut[k] = 0.0;
        mOut[n - 1] = 0.0;                       // free end
        mOut[0] = 0.0;                           // free end
        double next = 0.0;
        for (int t = k - 1; t >= 0; t--) {       // back-substitute into interior nodes 1..n-2
            final double x = dp[t] - cp[t] * next;
            // cp and dp are indexed by interior position t, which maps to node t+1.
            mOut[t + 1] = x;
            next = x;
        }
    }

    /** One coordinate of the cubic on segment {@code i} at distance {@code x} from node {@code i}. */
    private static double coordAt(double[] nodes, double[] h, double[][] m, int i, double x, int c) {
        final double hh = h[i];
        final double a = hh - x;
        // This is the standard second-derivative form of a cubic segment. At x=0 it returns node
        // i, and at x=h it returns node i+1.
        return m[c][i] * a * a * a / (6.0 * hh) + m[c][i + 1] * x * x * x / (6.0 * hh)
                + (nodes[3 * i + c] / hh - m[c][i] * hh / 6.0) * a
                + (nodes[3 * (i + 1) + c] / hh - m[c][i + 1] * hh / 6.0) * x;
    }

    /** First derivative of one coordinate on segment {@code i} at distance {@code x} from node {@code i}. */
    private static double derivCoord(double[] nodes, double[] h, double[][] m, int i, double x, int c) {
        final double hh = h[i];
        final double a = hh - x;
        // These two constant terms come from differentiating the linear parts in a and x; a
        // contributes with a minus sign.
        return -m[c][i] * a * a / (2.0 * hh) + m[c][i + 1] * x * x / (2.0 * hh)
                - (nodes[3 * i + c] / hh - m[c][i] * hh / 6.0)
                + (nodes[3 * (i + 1) + c] / hh - m[c][i + 1] * hh / 6.0);
    }

    private static void pointAt(double[] nodes, double[] h, double[][] m, int i, double x, double[] out) {
        for (int c = 0; c < 3; c++) out[c] = coordAt(nodes, h, m, i, x, c);
    }

    private static void derivAt(double[] nodes, double[] h, double[][] m, int i, double x, double[] out) {
        for (int c = 0; c < 3; c++) out[c] = derivCoord(nodes, h, m, i, x, c);
    }

    private static double speedAt(double[] nodes, double[] h, double[][] m, int i, double x) {
        final double dx = derivCoord(nodes, h, m, i, x, 0);
        final double dy = derivCoord(nodes, h, m, i, x, 1);
        final double dz = derivCoord(nodes, h, m, i, x, 2);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
