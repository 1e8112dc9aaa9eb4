package com.ralvivio.v1.maglev.cabin;

/**
 * Box-based per-kind cabin interiors, seating and doors, in metres.
 */
public final class CarLayout {
    private CarLayout() {}

    // Seat flag bits.
    public static final int SEAT_CAB = 1;
    public static final int SEAT_VIEW = 2;

    /** Hard box budget per cabin shape. */
    public static final int MAX_BOXES = 128;

    // --- caches ---------------------------------------------------------

    private static final int DOORS = 3, GANGWAYS = 2;
    /**
     * Indexed [kind ordinal][doorSides 0..2][gangwayFront 0/1][gangwayRear 0/1]; all 24
     * combinations per kind are built once at class load, so a shape over MAX_BOXES fails here
     * rather than at first use.
     */
    private static final CabinShape[][][][] SHAPES =
            new CabinShape[CarKind.values().length][DOORS][GANGWAYS][GANGWAYS];

    /** Interior shape for (kind, doorSides, gangwayFront, gangwayRear);
     *  an end without a gangway gets a solid end wall. */
    public static CabinShape shape(CarKind kind, int doorSides,
                                   boolean gangwayFront, boolean gangwayRear) {
        // doorSides outside 0..2 throws ArrayIndexOutOfBoundsException; the same cached instance
        // is returned on every call.
        return SHAPES[kind.ordinal()][doorSides][gangwayFront ? 1 : 0][gangwayRear ? 1 : 0];
    }

    // --- seating ----------------------------------------------------------

    private static final double SEAT_Y = 1.45;
    private static final double[] PASS_X = {1.24, 0.72, -0.72, -1.24};

    public static int seatCount(CarKind kind) {
        return switch (kind) {
            case PASSENGER   -> 32;
            case HEAD        -> 17;
            case OBSERVATION -> 12;
            default          -> 1; // POWER: engine-room stand
        };
    }

    public static void seatPoint(CarKind kind, int seat, double[] out3) {
        out3[0] = seatX(kind, seat);
        out3[1] = SEAT_Y;
        out3[2] = seatZ(kind, seat);
    }

    private static double seatX(CarKind kind, int seat) {
        return switch (kind) {
            case PASSENGER   -> PASS_X[seat % 4];
            case HEAD        -> seat == 16 ? 0 : PASS_X[seat % 4];
            // Even seats sit on the +x bench and odd seats on the -x bench; seatYaw turns them to
            // face each other across the aisle.
            case OBSERVATION -> seat % 2 == 0 ? 0.95 : -0.95;
            default          -> 0;
        };
    }

    private static double seatZ(CarKind kind, int seat) {
        return switch (kind) {
            // Integer division gives the row, four seats each: seat 31 is row 7, z = -6.125 + 1.75
            // * 7 = 6.125.
            case PASSENGER   -> -6.125 + 1.75 * (seat / 4);       // rows -6.125..6.125
            // Seats 0..15 fill 4 rows from z = -5.25 to 0; seat 16 is the single cab seat at z =
            // 9.6, matching the cab seat box in build.
            case HEAD        -> seat == 16 ? 9.6 : -5.25 + 1.75 * (seat / 4); // 4 rows + cab seat
            // Two seats per bench pair, 6 pairs: seat 11 is pair 5 at z = 6.25, the same spacing
            // build uses for the benches.
            case OBSERVATION -> -6.25 + 2.5 * (seat / 2);
            default          -> -9.6;                             // POWER: engine-room stand
        };
    }

    /** Facing yaw in degrees. */
    public static float seatYaw(CarKind kind, int seat) {
        return switch (kind) {
            case OBSERVATION -> seat % 2 == 0 ? -90.0F : 90.0F;
            case POWER       -> 180.0F;
            default          -> 0;
        };
    }

    /** Flag bits for this seat. */
    public static int seatFlags(CarKind kind, int seat) {
        return switch (kind) {
            case HEAD        -> seat == 16 ? SEAT_CAB : 0;
            case OBSERVATION -> SEAT_VIEW;
            case POWER       -> SEAT_CAB;
            default          -> 0;
        };
    }

    /** Dismount position for the given seat, local frame. */
    public static void dismountPoint(CarKind kind, int seat, double[] out3) {
        // Cab and stand riders step off toward their end door at ±8.5 rather than beside the seat;
        // everyone else dismounts in the aisle at x = 0 level with their row.
        if (kind == CarKind.POWER) { out3[0] = 0; out3[1] = 1; out3[2] = -8.5; return; }
        if (kind == CarKind.HEAD && seat == 16) { out3[0] = 0; out3[1] = 1; out3[2] = 8.5; return; }
        out3[0] = 0; out3[1] = 1; out3[2] = seatZ(kind, seat);
    }

    // --- seat targeting -----------------------------------------------------

    /**
     * Nearest seat hit by the ray within reach, local frame; -1 if none. Each
     * seat is a box around its position padded by PAD in x/z, spanning
     * y 1..2.2.
     */
    public static int seatAt(CarKind kind, double ex, double ey, double ez,
                             double dx, double dy, double dz, double reach) {
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero or NaN direction cannot be normalised, so no seat is hit.
        if (len <= 0) return -1;
        double ux = dx / len, uy = dy / len, uz = dz / len;
        final double PAD = 0.3;
        int best = -1;
        double bestT = Double.POSITIVE_INFINITY;
        for (int s = 0, n = seatCount(kind); s < n; s++) {
            double sx = seatX(kind, s), sz = seatZ(kind, s);
            // Direction is unit length, so t is a distance in metres and can be compared with
            // reach directly.
            double t = slab(ex, ey, ez, ux, uy, uz,
                    sx - PAD, 1, sz - PAD, sx + PAD, 2.2, sz + PAD);
            // slab returns -1 on a miss, which this test also drops; an eye inside a seat box
            // gives t = 0 and wins.
            if (t < 0 || t > reach) continue;
            if (t < bestT) { bestT = t; best = s; }
        }
        return best;
    }

    // --- door geometry ----------------------------------------------------

    private static final double[] DOOR_Z_HEAD = {-8.5};
    private static final double[] DOOR_Z_TWO = {-8.5, 8.5};
    private static final double[] DOOR_Z_POWER = {8.5};

    /** Door centre z-position for this kind. */
    public static double doorZ(CarKind kind, int door) {
        // door must be below doorCount(kind), otherwise the array index throws.
        return doorZs(kind)[door];
    }

    public static int doorCount(CarKind kind) {
        return doorZs(kind).length;
    }

    /** Bounds handed to every cabin shape. */
    private static final double[] STAY = {-1.7, 0.5, -12.8, 1.7, 3.9, 12.8};

    // Built after the door and bounds tables above, which build() reads.
    static {
        for (CarKind kind : CarKind.values())
            for (int doors = 0; doors < DOORS; doors++)
                for (int gf = 0; gf < GANGWAYS; gf++)
                    for (int gr = 0; gr < GANGWAYS; gr++)
                        SHAPES[kind.ordinal()][doors][gf][gr] =
                                build(kind, doors, gf == 1, gr == 1);
    }

    /**
     * True when a footprint of the given width at (lx, lz) reaches past the
     * inner wall at x = ±1.5 on this side (1 = +x) and overlaps one of the
     * ±0.7 door openings along z.
     */
    public static boolean inDoorway(CarKind kind, int side, double lx, double lz, double width) {
        // The footprint's outer edge is tested against the inner wall face at x = ±1.5, so even a
        // partly protruding footprint counts as outside.
        boolean outside = side == 1 ? lx + width / 2.0 > 1.5 : lx - width / 2.0 < -1.5;
        if (!outside) return false;
        for (double zc : doorZs(kind))
            if (lz - width / 2.0 < zc + 0.7 && lz + width / 2.0 > zc - 0.7) return true;
        return false;
    }

    /**
     * Returns the shared static arrays; callers must not write to them.
     */
    static double[] doorZs(CarKind kind) {
        return switch (kind) {
            case HEAD -> DOOR_Z_HEAD;
            case POWER -> DOOR_Z_POWER;
            default -> DOOR_Z_TWO;
        };
    }

    // --- shape assembly -----------------------------------------------------

    /** Fixed-capacity box list; keeps {@code MAX_BOXES} an enforced invariant. */
    private static final class Boxes {
        private final double[] data = new double[6 * MAX_BOXES];
        private int count;

        void add(double x0, double y0, double z0, double x1, double y1, double z1) {
            // Overflow is refused rather than grown, so the box budget holds for every cached
            // shape.
            if (count >= MAX_BOXES)
                throw new IllegalStateException("cabin shape exceeds " + MAX_BOXES + " boxes");
            int i = 6 * count++;
            // Corners are stored min-first whatever order they were passed in, so callers may give
            // either end first.
            data[i] = Math.min(x0, x1);     data[i + 1] = Math.min(y0, y1);
            data[i + 2] = Math.min(z0, z1); data[i + 3] = Math.max(x0, x1);
            data[i + 4] = Math.max(y0, y1); data[i + 5] = Math.max(z0, z1);
        }

        int count() { return count; }

        /**
         * Trimmed copy; the returned array does not alias the builder's buffer.
         */
        double[] array() { return java.util.Arrays.copyOf(data, 6 * count); }
    }

    // End wall and gangway duct planes (distance from centre along z).
    private static final double GATE_FACE = 11.8;   // inner face of the end wall
    private static final double GATE_BACK = 12.0;   // outer face of the end wall
    private static final double OPENING_FAR = 12.8; // far end of the gangway duct

    private static CabinShape build(CarKind kind, int doors, boolean gangwayFront, boolean gangwayRear) {
        Boxes b = new Boxes();
        b.add(-1.7, 0.8, -12, 1.7, 1, 12);               // floor
        b.add(-1.7, 3.5, -12, 1.7, 3.7, 12);             // roof
        // doors == 1 puts door openings on the +x wall, doors == 2 on the -x wall, and 0 leaves
        // both walls solid.
        sideWall(b, true, doors == 1, kind);
        sideWall(b, false, doors == 2, kind);
        endWall(b, true, gangwayFront);           // front
        endWall(b, false, gangwayRear);         // rear
        switch (kind) {
            case HEAD -> {
                rows(b, -5.25, 4);
                b.add(0.9, 1, 3, 1.5, 1.9, 6);      // side cases
                b.add(-1.5, 1, 3, -0.9, 1.9, 6);
                partition(b, 7.4, 7.6);           // behind rows
                b.add(-0.3, 1, 9.35, 0.3, 1.45, 9.85); // cab seat
                b.add(-0.3, 1.45, 9.2, 0.3, 2.2, 9.35);// cab seat back
                b.add(-1.2, 1, 10.4, 1.2, 2.0, 11.2);  // cab console
            }
            case PASSENGER -> rows(b, -6.125, 8);
            case OBSERVATION -> {
                for (int k = 0; k < 6; k++) {
                    double zk = -6.25 + 2.5 * k;
                    b.add(0.6, 1, zk - 0.35, 1.3, 1.45, zk + 0.35); // bench base
                    b.add(0.45, 1.45, zk - 0.35, 0.6, 2.2, zk + 0.35); // back
                    b.add(-1.3, 1, zk - 0.35, -0.6, 1.45, zk + 0.35);
                    b.add(-0.6, 1.45, zk - 0.35, -0.45, 2.2, zk + 0.35);
                }
            }
            default -> { // POWER: engine block
                b.add(-1.5, 1, -6.5, 0.3, 3.5, 6.5);
                partition(b, -7.6, -7.4);         // bulkhead in front of the stand
                b.add(-0.3, 1, -9.85, 0.3, 1.45, -9.35); // operator's stand...
                b.add(-0.3, 1.45, -9.35, 0.3, 2.2, -9.2);
                b.add(-1.2, 1, -11.2, 1.2, 2.0, -10.4);  // ...and console, stern side
            }
        }
        // STAY is cloned so no shape can change the bounds that the others hold.
        return new CabinShape(b.array(), b.count(), STAY.clone());
    }

    /** Side wall; on the door side it is split at each door, leaving only a
     *  header above the opening. */
    private static void sideWall(Boxes b, boolean left, boolean hasDoors, CarKind kind) {
        double x0 = left ? 1.5 : -1.7, x1 = left ? 1.7 : -1.5;
        if (!hasDoors) { b.add(x0, 1, -12, x1, 3.5, 12); return; }
        double start = -12;
        for (double zc : doorZs(kind)) {
            // Skips a zero- or negative-length wall piece when a door starts at or before the
            // current run.
            if (zc - 0.7 > start) b.add(x0, 1, start, x1, 3.5, zc - 0.7);
            // The header spans only 3.1..3.5, so the door opening is clear from floor height 1 up
            // to 3.1.
            b.add(x0, 3.1, zc - 0.7, x1, 3.5, zc + 0.7); // header over the door
            start = zc + 0.7;
        }
        if (start < 12) b.add(x0, 1, start, x1, 3.5, 12);
    }

    /** End wall; with a gangway the wall gets a 1.5-wide opening and a duct
     *  beyond it (floor, side shims and lintel) out to the far plane. */
    private static void endWall(Boxes b, boolean front, boolean gangway) {
        double sign = front ? 1 : -1;
        double zWallNear = sign * GATE_FACE, zWallFar = sign * GATE_BACK, zDuctFar = sign * OPENING_FAR;
        // Sorting keeps the box corners ordered for the rear wall, where sign flips the planes to
        // negative z.
        double za = Math.min(zWallNear, zWallFar), zb = Math.max(zWallNear, zWallFar);
        if (!gangway) {
            b.add(-1.5, 1, za, 1.5, 3.5, zb);
            return;
        }
        b.add(-1.5, 1, za, -0.75, 3.5, zb);            // wall beside the opening
        b.add(0.75, 1, za, 1.5, 3.5, zb);
        b.add(-0.75, 3.1, za, 0.75, 3.5, zb);         // lintel over the opening
        // The duct runs from the wall's outer face at ±12.0 to the far plane at ±12.8, which is
        // the seam distance SeamRule uses.
        double za2 = Math.min(zWallFar, zDuctFar), zb2 = Math.max(zWallFar, zDuctFar);
        b.add(-0.9, 0.8, za2, 0.9, 1, zb2);           // duct floor
        // The shims narrow the duct's walkable width to 1.5, matching the wall opening at ±0.75.
        b.add(0.75, 1, za2, 0.9, 3.1, zb2);           // duct side shims
        b.add(-0.9, 1, za2, -0.75, 3.1, zb2);
        b.add(-0.9, 3.1, za2, 0.9, 3.3, zb2);         // duct lintel
    }

    /** Full partition with a 1.0-wide door gap (2 boxes + header). */
    private static void partition(Boxes b, double z0, double z1) {
        b.add(0.5, 1, z0, 1.7, 3.5, z1);
        b.add(-1.7, 1, z0, -0.5, 3.5, z1);
        b.add(-0.5, 3.1, z0, 0.5, 3.5, z1);
    }

    /** Bench seats facing +Z: base + backrest per row and side. */
    private static void rows(Boxes b, double rowZ0, int rows) {
        for (int r = 0; r < rows; r++) {
            double zr = rowZ0 + 1.75 * r;
            b.add(0.45, 1, zr - 0.25, 1.5, 1.45, zr + 0.25); // base
            b.add(0.45, 1.45, zr - 0.4, 1.5, 2.2, zr - 0.25); // back
            b.add(-1.5, 1, zr - 0.25, -0.45, 1.45, zr + 0.25);
            b.add(-1.5, 1.45, zr - 0.4, -0.45, 2.2, zr - 0.25);
        }
    }

    /** Slab-method ray–box distance; -1 = miss, 0 when the origin is inside. */
    private static double slab(double ox, double oy, double oz, double ux, double uy, double uz,
                               double x0, double y0, double z0, double x1, double y1, double z1) {
        double tmin = Double.NEGATIVE_INFINITY, tmax = Double.POSITIVE_INFINITY;
        for (int k = 0; k < 3; k++) {
            double o = (k == 0 ? ox : k == 1 ? oy : oz);
            double u = (k == 0 ? ux : k == 1 ? uy : uz);
            double lo = (k == 0 ? x0 : k == 1 ? y0 : z0);
            double hi = (k == 0 ? x1 : k == 1 ? y1 : z1);
            // A ray parallel to this axis either lies inside the slab for all t or never enters
            // it.
            if (Math.abs(u) < 1e-12) {
                if (o < lo || o > hi) return -1;
            } else {
                double ta = (lo - o) / u, tb = (hi - o) / u;
                tmin = Math.max(tmin, Math.min(ta, tb));
                tmax = Math.min(tmax, Math.max(ta, tb));
            }
        }
        // The box lies wholly behind the origin, or the intervals do not overlap.
        if (tmax < tmin || tmax < 0) return -1;
        return tmin < 0 ? 0 : tmin;
    }
}
