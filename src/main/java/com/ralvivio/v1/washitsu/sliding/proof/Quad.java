package com.ralvivio.v1.washitsu.sliding.proof;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One axis-aligned rectangle a panel draws.
 *
 * @param axis 0=x, 1=y, 2=z
 * @param coord the plane position on that axis, pixels
 * @param normal +1 faces +axis, -1 faces -axis
 * @param lo low corner, all three axes, pixels
 * @param hi high corner, all three axes, pixels
 */
public record Quad(int axis, double coord, int normal, double[] lo, double[] hi) {

    private static final String[] NAMES = { "north", "south", "west", "east", "down", "up" };
    private static final int[] AXES = { 2, 2, 0, 0, 1, 1 };
    private static final int[] SIGNS = { -1, +1, -1, +1, -1, +1 };

    public static final List<String> ALL_FACES = List.of(NAMES);

    public Quad {
        if (axis < 0 || axis > 2) {
            throw new IllegalArgumentException("axis must be 0, 1 or 2, not " + axis);
        }
        if (normal != 1 && normal != -1) {
            throw new IllegalArgumentException("normal must be +1 or -1, not " + normal);
        }
        if (lo.length != 3 || hi.length != 3) {
            throw new IllegalArgumentException("lo and hi must hold 3 numbers");
        }
        // The arrays are copied so a caller changing its own arrays later cannot break these
        // checks or this quad's equality.
        lo = lo.clone();
        hi = hi.clone();
        // The quad must lie flat in its own plane: both corners sit at coord on the quad's axis,
        // within 1e-9.
        if (Math.abs(lo[axis] - coord) > 1e-9 || Math.abs(hi[axis] - coord) > 1e-9) {
            throw new IllegalArgumentException("a quad on axis " + axis + " at " + coord
                    + " must have lo and hi there, not " + lo[axis] + " and " + hi[axis]);
        }
        for (int i = 0; i < 3; i++) {
            if (hi[i] < lo[i]) {
                throw new IllegalArgumentException("hi " + hi[i] + " is below lo " + lo[i] + " on axis " + i);
            }
        }
    }

    /**
     * @param name one of {@link #ALL_FACES}
     * @param lo the cube's low corner, per-axis, pixels
     * @param hi the cube's high corner, per-axis, pixels
     */
    public static Quad of(String name, double[] lo, double[] hi) {
        // The index picks the face's axis and sign from AXES and SIGNS, which must stay in the
        // same order as NAMES.
        int index = java.util.Arrays.asList(NAMES).indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("unknown face " + name);
        }
        int axis = AXES[index];
        int sign = SIGNS[index];
        // A face toward +axis lies on the high side of the box, one toward -axis on the low side;
        // north at z -1 to 2 gives coord -1.
        double coord = sign > 0 ? hi[axis] : lo[axis];
        lo = lo.clone();
        hi = hi.clone();
        lo[axis] = coord;
        hi[axis] = coord;
        return new Quad(axis, coord, sign, lo, hi);
    }

    /** A box's faces, named the way a JSON uv lists them. */
    public static List<Quad> box(double[] lo, double[] hi, List<String> faces) {
        List<Quad> out = new ArrayList<>();
        for (String face : faces) {
            out.add(of(face, lo, hi));
        }
        return out;
    }

    /** This quad moved by {@code (dx, dy, dz)}. */
    public Quad shifted(double dx, double dy, double dz) {
        double[] d = { dx, dy, dz };
        double[] lo = this.lo.clone();
        double[] hi = this.hi.clone();
        for (int i = 0; i < 3; i++) {
            lo[i] += d[i];
            hi[i] += d[i];
        }
        // The plane moves with the corners on its own axis, so the constructor's flatness check
        // still holds.
        return new Quad(axis, coord + d[axis], normal, lo, hi);
    }

    // Value equality over the arrays' contents, which a record would compare by reference.

    @Override
    public boolean equals(Object other) {
        // Double.compare treats 0.0 and -0.0 as different, so a face shifted onto zero from below
        // may not equal one built at zero.
        return other instanceof Quad q
                && axis == q.axis
                && normal == q.normal
                && Double.compare(coord, q.coord) == 0
                && java.util.Arrays.equals(lo, q.lo)
                && java.util.Arrays.equals(hi, q.hi);
    }

    @Override
    public int hashCode() {
        int h = Integer.hashCode(axis);
        h = 31 * h + Integer.hashCode(normal);
        h = 31 * h + Double.hashCode(coord);
        // The hash uses the array contents to match equals, so equal quads hash alike.
        h = 31 * h + 7 * java.util.Arrays.hashCode(lo) + java.util.Arrays.hashCode(hi);
        return h;
    }

    @Override
    public String toString() {
        return "Quad[axis=" + axis + ", coord=" + coord + ", normal=" + normal
                + ", lo=" + java.util.Arrays.toString(lo) + ", hi=" + java.util.Arrays.toString(hi) + "]";
    }
}
