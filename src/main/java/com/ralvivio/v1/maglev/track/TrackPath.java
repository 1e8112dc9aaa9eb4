/*
 * Holds a baked line as a flat table of rows spaced RyuseiLimits.ROW_SPACING apart along a local
 * distance s. Each row stores an anchor-relative position, an unnormalised tangent and up vector,
 * a heading and a bank. sample turns s into a world point by cubic Hermite interpolation of
 * position and linear interpolation of the other fields. project maps a world point back to s
 * using the nearest row. lateral combines project and sample to give a sideways offset. Instances
 * are built only from package code, and the row array is kept as passed.
 */
package com.ralvivio.v1.maglev.track;

import com.ralvivio.v1.maglev.RyuseiLimits;

/**
 * 線の経路．半ブロック刻みの行に位置・接線・上向き・heading・bank を持ち，行の間を区分エルミートで補間する．
 */
public final class TrackPath {

    /**
     * Row layout; row(j, k) reads rows[j * STRIDE + k], so k 0–2 is position, 3–5 tangent, 6–8 up,
     * 9 heading and 10 bank.
     */
    static final int STRIDE = 11; // x, y, z, tx, ty, tz, ux, uy, uz, heading, bank

    private final double anchorX;
    private final double anchorY;
    private final double anchorZ;
    private final int segments;
    /** 半ブロックごとの行．長さは 11 × (segments+1). */
    private final double[] rows;

    private final double minRadius;
    private final double minRadiusAt;
    private final double maxSlopeSin;
    private final double arcLength;

    TrackPath(double anchorX, double anchorY, double anchorZ, int segments, double[] rows,
                  double minRadius, double minRadiusAt, double maxSlopeSin, double arcLength) {

        this.arcLength = arcLength;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.anchorZ = anchorZ;
        this.segments = segments;
        this.rows = rows;
        this.minRadius = minRadius;
        this.minRadiusAt = minRadiusAt;
        this.maxSlopeSin = maxSlopeSin;
    }

    /**
     * The range of s used by sample and project, from the row count alone; it can differ from
     * arcLength, which the builder supplies.
     */
    public double length() {
            return segments * RyuseiLimits.ROW_SPACING;
    }

    public double arcLength() { return arcLength; }

    public int rows() { return segments + 1; }

    public double minRadius() { return minRadius; }

    public double minRadiusAt() { return minRadiusAt; }

    public double maxSlopeSin() { return maxSlopeSin; }

    /** 絶対アンカー座標．行の位置はこれからの相対値． */
    public double anchorX() { return anchorX; }
    public double anchorY() { return anchorY; }
    public double anchorZ() { return anchorZ; }

    /** 行 j の項 k を返す．位置はアンカー局所，t・u は正規化前の値． */
    double row(int j, int k) { return rows[j * STRIDE + k]; }

    /**
     * 局所 s（[0, length] に飽和）の位置・T・U・heading・bank を {@code out} へ書く．
     */
    public void sample(double s, PathPoint out) {
        double sc = s;
        if (sc < 0.0) sc = 0.0;
        double top = length();
        if (sc > top) sc = top;
        // j is capped at segments − 1, so s equal to length lands in the last segment with f = 1
        // instead of on a row with no successor. For example, with segments = 4, s = length gives
        // 4.0, so j becomes 3 and f = 1.
        int j = (int) Math.floor(sc / RyuseiLimits.ROW_SPACING);
        if (j > segments - 1) j = segments - 1;
        if (j < 0) j = 0;
        int base0 = j * STRIDE;
        int base1 = base0 + STRIDE;
        double f = sc / RyuseiLimits.ROW_SPACING - j;
        if (f < 0.0) f = 0.0;

        // With zero segments there is only one row and base1 would run past the array, so both
        // ends use row 0 and the sample is that row.
        if (segments == 0) { f = 0.0; base1 = base0; }

        double f2 = f * f;
        double f3 = f2 * f;

        // Hermite basis: at f = 0 only h00 is 1 and at f = 1 only h01 is 1, so the curve passes
        // exactly through each row's position.
        double h00 = 2.0 * f3 - 3.0 * f2 + 1.0;
        double h10 = f3 - 2.0 * f2 + f;
        double h01 = -2.0 * f3 + 3.0 * f2;
        double h11 = f3 - f2;

            double[] r = rows;

        // The stored tangents are halved before being used as the Hermite end tangents of a
        // segment.
        double px = h00 * r[base0] + h10 * 0.5 * r[base0 + 3]
                + h01 * r[base1] + h11 * 0.5 * r[base1 + 3];
        double py = h00 * r[base0 + 1] + h10 * 0.5 * r[base0 + 4]
                + h01 * r[base1 + 1] + h11 * 0.5 * r[base1 + 4];
        double pz = h00 * r[base0 + 2] + h10 * 0.5 * r[base0 + 5]
                + h01 * r[base1 + 2] + h11 * 0.5 * r[base1 + 5];

        // Tangent and up are blended linearly and then divided by their length, so the written
        // directions are unit even though the stored ones are not.
        double tx = (1.0 - f) * r[base0 + 3] + f * r[base1 + 3];
        double ty = (1.0 - f) * r[base0 + 4] + f * r[base1 + 4];
        double tz = (1.0 - f) * r[base0 + 5] + f * r[base1 + 5];
        double tl = Math.sqrt(tx * tx + ty * ty + tz * tz);

        double ux = (1.0 - f) * r[base0 + 6] + f * r[base1 + 6];
        double uy = (1.0 - f) * r[base0 + 7] + f * r[base1 + 7];
        double uz = (1.0 - f) * r[base0 + 8] + f * r[base1 + 8];
        double ul = Math.sqrt(ux * ux + uy * uy + uz * uz);

        out.x = anchorX + px;
        out.y = anchorY + py;
        out.z = anchorZ + pz;
        out.tx = tx / tl;
        out.ty = ty / tl;
        out.tz = tz / tl;
        out.ux = ux / ul;
        out.uy = uy / ul;
        out.uz = uz / ul;
        out.heading = (1.0 - f) * r[base0 + 9] + f * r[base1 + 9];
        out.bank = (1.0 - f) * r[base0 + 10] + f * r[base1 + 10];
    }

    /**
     * 世界点から局所 s を返す．最寄りの行を選び，その行の接線へ射影して補正する．
     */
    public double project(double x, double y, double z) {
        double px = x - anchorX;
        double py = y - anchorY;
        double pz = z - anchorZ;

        // Linear scan over every row. Because the comparison is strict, a tie keeps the earliest
        // row.
        int best = 0;
        double bestD = Double.POSITIVE_INFINITY;
        for (int j = 0; j <= segments; j++) {
            int b = j * STRIDE;
            double dx = px - rows[b];
            double dy = py - rows[b + 1];
            double dz = pz - rows[b + 2];
            double q = dx * dx + dy * dy + dz * dz;
            if (q < bestD) { bestD = q; best = j; }
        }

        int b = best * STRIDE;

        // Offset from the chosen row dotted with that row's stored tangent, added to the row's own
        // s. For example, best = 3 gives s = 3 × ROW_SPACING + along, which is then clamped to [0,
        // length].
        double along = (px - rows[b]) * rows[b + 3] + (py - rows[b + 1]) * rows[b + 4]
                + (pz - rows[b + 2]) * rows[b + 5];
        double s = best * RyuseiLimits.ROW_SPACING + along;
        if (s < 0.0) s = 0.0;
        double top = length();
            if (s > top) s = top;
        return s;
    }

    /** 水平面での経路からの符号付き横ずれ．進行方向が水平成分を持たなければ 0． */
    public double lateral(double x, double y, double z) {
        double s = project(x, y, z);
        // A new PathPoint is allocated on every call.
        PathPoint at = new PathPoint();
        sample(s, at);

        double hx = at.tx;
        double hz = at.tz;
        double hl = Math.sqrt(hx * hx + hz * hz);
        // A vertical or zero tangent has no horizontal direction, so 0 is returned instead of
        // dividing by zero.
        if (hl < 1.0e-12) return 0.0;
        hx /= hl;
        hz /= hl;
        double dx = x - at.x;
        double dz = z - at.z;
        // Horizontal cross product of heading and offset. Heading +x with the point at dz = +1
        // gives −1, and with dz = −1 gives +1.
        return dx * hz - dz * hx;
    }
}
