package com.ralvivio.v1.maglev.motion;

import com.ralvivio.v1.maglev.RyuseiLimits;
import com.ralvivio.v1.maglev.track.PathPoint;
import com.ralvivio.v1.maglev.track.TrackPath;

/**
 * One car's world frame: origin {@code o}, an orthonormal basis, and a heading
 * averaged from the two track samples the frame was built from.
 */
public final class CarPose {
    public double ox, oy, oz;
    // Columns of the rotation: local x (left), local y (up), local z (forward).
    public double xx, xy, xz;
    public double yx, yy, yz;
    public double zx, zy, zz;
    public double heading;

    /** Fill from the track frames sampled 9 blocks ahead of and behind {@code s}.
     *  The caller owns the sample buffers; this method allocates nothing. */
    public static void at(TrackPath path, double s, PathPoint f, PathPoint r, CarPose p) {
        // The two samples are 18 blocks apart. The pose sits at their midpoint, and the chord
        // between them gives its direction.
        path.sample(s + RyuseiLimits.BOGIE_HALF_BASE, f);
        path.sample(s - RyuseiLimits.BOGIE_HALF_BASE, r);
        p.ox = (f.x + r.x) * 0.5;
        p.oy = (f.y + r.y) * 0.5;
        p.oz = (f.z + r.z) * 0.5;
        // Chord direction is the forward axis; the summed up vectors give the up
        // direction. Re-orthogonalise so the basis stays orthonormal on a curve.
        double fx = f.x - r.x, fy = f.y - r.y, fz = f.z - r.z;
        double len = Math.sqrt(fx * fx + fy * fy + fz * fz);
        // A zero-length chord, where both samples coincide, divides by zero and fills the basis
        // with NaN.
        fx /= len; fy /= len; fz /= len;
        double ux = f.ux + r.ux, uy = f.uy + r.uy, uz = f.uz + r.uz;
        len = Math.sqrt(ux * ux + uy * uy + uz * uz);
        ux /= len; uy /= len; uz /= len;
        // left = up cross forward, then re-orthogonalised up = forward cross left.
        double lx = uy * fz - uz * fy, ly = uz * fx - ux * fz, lz = ux * fy - uy * fx;
        len = Math.sqrt(lx * lx + ly * ly + lz * lz);
        lx /= len; ly /= len; lz /= len;
        p.xx = lx; p.xy = ly; p.xz = lz;
        // Up is recomputed as forward × left so that all three axes are mutually perpendicular
        // unit vectors.
        p.yx = fy * lz - fz * ly; p.yy = fz * lx - fx * lz; p.yz = fx * ly - fy * lx;
        p.zx = fx; p.zy = fy; p.zz = fz;
        // Heading is a plain average of the two samples. It does not wrap, so it assumes the two
        // headings lie on the same side of any angle seam.
        p.heading = (f.heading + r.heading) * 0.5;
    }

    /** Element-wise copy. */
    public void copyFrom(CarPose q) {
        ox = q.ox; oy = q.oy; oz = q.oz;
        xx = q.xx; xy = q.xy; xz = q.xz;
        yx = q.yx; yy = q.yy; yz = q.yz;
        zx = q.zx; zy = q.zy; zz = q.zz;
        heading = q.heading;
    }

    /** True when every field matches exactly. Comparing origin alone is not
     *  enough: on a curve the basis and heading turn with the origin fixed. */
    public boolean sameAs(CarPose q) {
        // Exact double comparison is used, so a pose rebuilt from the same inputs compares equal,
        // but a nearly identical one does not.
        return ox == q.ox && oy == q.oy && oz == q.oz &&
                xx == q.xx && xy == q.xy && xz == q.xz &&
                yx == q.yx && yy == q.yy && yz == q.yz &&
                zx == q.zx && zy == q.zy && zz == q.zz &&
                heading == q.heading;
    }

    /** Interpolate origin and heading, then rebuild the basis from the
     *  interpolated forward and up axes so the result stays orthonormal. */
    public void lerp(CarPose a, CarPose b, double t) {
        ox = a.ox + (b.ox - a.ox) * t;
        oy = a.oy + (b.oy - a.oy) * t;
        oz = a.oz + (b.oz - a.oz) * t;
        // Heading is interpolated linearly without wrapping, the same as in at.
        heading = a.heading + (b.heading - a.heading) * t;
        // forward: interpolate and normalise. up: interpolate, used only to derive left.
        double fx = a.zx + (b.zx - a.zx) * t, fy = a.zy + (b.zy - a.zy) * t, fz = a.zz + (b.zz - a.zz) * t;
        double len = Math.sqrt(fx * fx + fy * fy + fz * fz); fx /= len; fy /= len; fz /= len;
        double ux = a.yx + (b.yx - a.yx) * t, uy = a.yy + (b.yy - a.yy) * t, uz = a.yz + (b.yz - a.yz) * t;
        // The interpolated up vector is deliberately left unnormalised. It only serves to derive
        // left, which is normalised afterwards.
        double lx = uy * fz - uz * fy, ly = uz * fx - ux * fz, lz = ux * fy - uy * fx;
        len = Math.sqrt(lx * lx + ly * ly + lz * lz); lx /= len; ly /= len; lz /= len;
        xx = lx; xy = ly; xz = lz;
        yx = fy * lz - fz * ly; yy = fz * lx - fx * lz; yz = fx * ly - fy * lx;
        zx = fx; zy = fy; zz = fz;
    }

    // Rigid transform of a car-local point into the world: rotate by the
    // orthonormal basis, then translate.
    public double worldX(double lx, double ly, double lz) { return ox + xx * lx + yx * ly + zx * lz; }
    public double worldY(double lx, double ly, double lz) { return oy + xy * lx + yy * ly + zy * lz; }
    public double worldZ(double lx, double ly, double lz) { return oz + xz * lx + yz * ly + zz * lz; }

    /**
     * The inverse uses the transpose, which is valid only because the basis is orthonormal.
     */
    public double localX(double wx, double wy, double wz) { return (wx - ox) * xx + (wy - oy) * xy + (wz - oz) * xz; }
    public double localY(double wx, double wy, double wz) { return (wx - ox) * yx + (wy - oy) * yy + (wz - oz) * yz; }
    public double localZ(double wx, double wy, double wz) { return (wx - ox) * zx + (wy - oy) * zy + (wz - oz) * zz; }

    // A direction carried by the rotation only.
    public double dirWorldX(double lx, double ly, double lz) { return xx * lx + yx * ly + zx * lz; }
    public double dirWorldY(double lx, double ly, double lz) { return xy * lx + yy * ly + zy * lz; }
    public double dirWorldZ(double lx, double ly, double lz) { return xz * lx + yz * ly + zz * lz; }

    /** A horizontal world offset expressed along the flattened heading. */
    public double flatLocalX(double wx, double wz) {
        // The forward axis is projected onto the horizontal plane. When the car points straight up
        // or down, fl is 0 and the result is NaN.
        double fl = Math.sqrt(zx * zx + zz * zz);
        double fx = zx / fl, fz = zz / fl;
        return wx * fz - wz * fx;        // component along left
    }

    public double flatLocalZ(double wx, double wz) {
        double fl = Math.sqrt(zx * zx + zz * zz);
        double fx = zx / fl, fz = zz / fl;
        return wx * fx + wz * fz;        // component along forward
    }
}
