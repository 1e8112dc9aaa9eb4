package com.ralvivio.v1.industry.heavy.resonance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The disc-by-storey geometry of a round resonance synthesiser.
 *
 * <p>Every storey is the same disc of odd diameter, stacked {@code height}
 * storeys tall. The shell is the disc's outer ring on every storey plus a
 * solid bottom and top layer.
 */
public final class RoundShell {
    /** The storey of the two input ports, counted up from the bottom layer. */
    public static final int INPUT_Y = 2;

    public static final int OUTPUT_Y = 1;

    /** The controller slot's storey, counted down from the machine's height. */
    public static final int CONTROLLER_FROM_TOP = 3;

    /** The lowest storey a glass window may occupy, counted up from the bottom layer. */
    public static final int GLASS_Y_MIN = 3;

    /** The half-width of a window on the ring, in radians. */
    public static final double WINDOW_HALF_ANGLE = Math.PI / 6.0;

    /** The two input ports and the output port. */
    public static final int PORTS = 3;

    /** The controller. */
    public static final int CONTROLLERS = 1;

    private final int diameter;
    private final int height;
    private final int centre;
    private final int[] discX;
    private final int[] discZ;
    private final boolean[] ring;
    private final int[] ringOrder;
    private final int[] ringPosition;
    private final boolean[] window;
    private int windowColumns;
    private final int[] discAt;
    private final ResonancePart[] expected;

    public RoundShell(int diameter, int height) {
        // The centre must be a whole cell, so the diameter is odd; 5 is the smallest disc that
        // leaves an interior inside the ring.
        if (diameter < 5 || diameter % 2 == 0) {
            throw new IllegalArgumentException("a round machine has an odd diameter of 5 or more: " + diameter);
        }
        // The glass band runs from storey 3 to height - 5, and the controller sits at height - 3;
        // anything shorter leaves no room for them above the ports.
        if (height < 12) {
            throw new IllegalArgumentException("a round machine is at least 12 high: " + height);
        }
        this.diameter = diameter;
        this.height = height;
        // For diameter 7 the centre is 3, so offsets from the centre run from -3 to 3.
        this.centre = (diameter - 1) / 2;

        // Cells are collected row by row (z outer, x inner); this order fixes the per-storey index
        // k used by every flat index.
        List<int[]> inside = new ArrayList<>();
        for (int dz = 0; dz < diameter; dz++) {
            for (int dx = 0; dx < diameter; dx++) {
                if (isInsideDisc(dx, dz)) {
                    inside.add(new int[] {dx, dz});
                }
            }
        }
        int n = inside.size();
        this.discX = new int[n];
        this.discZ = new int[n];
        this.ring = new boolean[n];
        this.ringPosition = new int[n];
        for (int k = 0; k < n; k++) {
            discX[k] = inside.get(k)[0];
            discZ[k] = inside.get(k)[1];
            // A ring cell is one that has the outside as at least one of its
            // four neighbours.
            ring[k] = hasOutsideNeighbour(discX[k], discZ[k]);
        }

        // The ring in angular order. The order is per disc, not per storey: the
        // disc is the same all the way up.
        List<Integer> ringCells = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            if (ring[k]) {
                ringCells.add(k);
            }
        }
        // Sorted by angle from -pi to pi; equal angles fall back to the disc index so the order is
        // deterministic.
        ringCells.sort((first, second) -> {
            int c = Double.compare(angle(first), angle(second));
            return c != 0 ? c : Integer.compare(first, second);
        });
        this.ringOrder = new int[ringCells.size()];
        // Cells off the ring keep position -1.
        Arrays.fill(ringPosition, -1);
        for (int i = 0; i < ringCells.size(); i++) {
            ringOrder[i] = ringCells.get(i);
            ringPosition[ringCells.get(i)] = i;
        }

        // A window is the band of the ring around each of the four compass
        // points, measured as an angle; the bound sits a hair above the half
        // angle so cells right on the edge count.
        this.window = new boolean[n];
        for (int k = 0; k < n; k++) {
            if (ring[k]) {
                double a = Math.abs(angle(k));
                // Folds the angle into the distance to the nearest compass axis; for example an
                // angle of 100 degrees lies 10 degrees from the axis at 90.
                double toAxis = Math.min(a % (Math.PI / 2.0), Math.PI / 2.0 - a % (Math.PI / 2.0));
                // The literal is just above pi/6, so cells exactly on WINDOW_HALF_ANGLE are still
                // counted despite rounding in atan2.
                window[k] = toAxis <= 0.5235987765982988;
                if (window[k]) {
                    windowColumns++;
                }
            }
        }

        // Lookup grid from (dx, dz) to disc index, -1 for corners outside the circle, so discIndex
        // needs no search.
        this.discAt = new int[diameter * diameter];
        Arrays.fill(discAt, -1);
        for (int k = 0; k < n; k++) {
            discAt[discZ[k] * diameter + discX[k]] = k;
        }

        // Filled last, because computeExpected relies on ring, window and discAt being set
        // already.
        this.expected = new ResonancePart[cells()];
        for (int index = 0; index < expected.length; index++) {
            expected[index] = computeExpected(dx(index), dy(index), dz(index));
        }
    }

    /** The angle from the centre to a disc cell, in radians. */
    private double angle(int k) {
        return Math.atan2(discZ[k] - centre, discX[k] - centre);
    }

    public boolean isInsideDisc(int dx, int dz) {
        if (dx < 0 || dx >= diameter || dz < 0 || dz >= diameter) {
            return false;
        }
        int a = dx - centre;
        int b = dz - centre;
        // Scaled by 4 to stay in integers: compares (2a)^2 + (2b)^2 with diameter^2, which means
        // distance <= diameter / 2.
        return 4 * (a * a + b * b) <= diameter * diameter;
    }

    private boolean hasOutsideNeighbour(int dx, int dz) {
        return !isInsideDisc(dx - 1, dz)
                || !isInsideDisc(dx + 1, dz)
                || !isInsideDisc(dx, dz - 1)
                || !isInsideDisc(dx, dz + 1);
    }

    public int diameter() {
        return diameter;
    }

    public int height() {
        return height;
    }

    public int centre() {
        return centre;
    }

    public int discCount() {
        return discX.length;
    }

    public int ringCount() {
        return ringOrder.length;
    }

    public int cells() {
        return discX.length * height;
    }

    /** The disc boundary, the top and the bottom. */
    public int shellCount() {
        // Full discs for the bottom and top, and only the ring on each storey between them.
        return 2 * discCount() + (height - 2) * ringCount();
    }

    /** The cells inside the shell. */
    public int interiorCount() {
        return (height - 2) * (discCount() - ringCount());
    }

    /** The glass windows: one cell per window column per glass storey. */
    public int glassCount() {
        return windowColumns * glassHeights();
    }

    public int glassHeights() {
        // Storeys from GLASS_Y_MIN to height - 5 inclusive; height 12 gives 12 - 3 - 2 - 3 + 1 =
        // 5.
        return height - CONTROLLER_FROM_TOP - 2 - GLASS_Y_MIN + 1;
    }

    /** The shell cells left once the glass, the ports and the controller are taken out. */
    public int casingCount() {
        // Assumes each port and the controller lands on a shell cell outside the glass band, so
        // each is subtracted once.
        return shellCount() - glassCount() - PORTS - CONTROLLERS;
    }

    public int dx(int index) {
        return discX[index % discCount()];
    }

    public int dy(int index) {
        // The flat index is storey-major: index = dy * discCount() + k.
        return index / discCount();
    }

    public int dz(int index) {
        return discZ[index % discCount()];
    }

    /** The flat index of a cell, or -1 outside the disc. */
    public int index(int dx, int dy, int dz) {
        if (dy < 0 || dy >= height || !isInsideDisc(dx, dz)) {
            return -1;
        }
        // A linear scan over the disc; discIndex gives the same k in constant time.
        for (int k = 0; k < discCount(); k++) {
            if (discX[k] == dx && discZ[k] == dz) {
                return dy * discCount() + k;
            }
        }
        return -1;
    }

    /** Whether a cell belongs to the disc outline, the top or the bottom. */
    public boolean shell(int dx, int dy, int dz) {
        int k = discIndex(dx, dz);
        if (k < 0 || dy < 0 || dy >= height) {
            return false;
        }
        // Outside the ring, only the bottom and top storeys are shell.
        return dy == 0 || dy == height - 1 || ring[k];
    }

    private int discIndex(int dx, int dz) {
        if (dx < 0 || dx >= diameter || dz < 0 || dz >= diameter) {
            return -1;
        }
        return discAt[dz * diameter + dx];
    }

    public boolean inputPort(int dx, int dy, int dz) {
        return dy == INPUT_Y && dz == centre && (dx == 0 || dx == diameter - 1);
    }

    public boolean outputPort(int dx, int dy, int dz) {
        return dy == OUTPUT_Y && dx == centre && dz == diameter - 1;
    }

    /** The controller's cell: on the north edge of the centre column, near the top. */
    public boolean controllerSlot(int dx, int dy, int dz) {
        return dy == height - CONTROLLER_FROM_TOP && dx == centre && dz == 0;
    }

    /**
     * The corner a ring cell is cut at, or {@link ResonanceCut#NONE}. Only a
     * diagonal ring cell whose outward neighbours in both directions lie
     * outside the disc is cut, on the corner facing away from the centre.
     */
    public ResonanceCut outwardCut(int dx, int dz) {
        int k = discIndex(dx, dz);
        if (k < 0 || !ring[k]) {
            return ResonanceCut.NONE;
        }
        int sx = Integer.signum(dx - centre);
        int sz = Integer.signum(dz - centre);
        // Cells on a centre axis are never cut, and a cell is cut only when both of its outward
        // straight neighbours lie outside the disc.
        if (sx == 0 || sz == 0 || isInsideDisc(dx + sx, dz) || isInsideDisc(dx, dz + sz)) {
            return ResonanceCut.NONE;
        }
        if (sx > 0) {
            return sz < 0 ? ResonanceCut.NE : ResonanceCut.SE;
        }
        return sz < 0 ? ResonanceCut.NW : ResonanceCut.SW;
    }

    /**
     * A window on the ring around one of the four compass points, from
     * {@link #GLASS_Y_MIN} up to five storeys below the machine's height.
     */
    public boolean glass(int dx, int dy, int dz) {
        // The upper bound keeps the band two storeys under the controller's storey.
        if (dy < GLASS_Y_MIN || dy > height - CONTROLLER_FROM_TOP - 2) {
            return false;
        }
        int k = discIndex(dx, dz);
        return k >= 0 && window[k];
    }

    /** The part that belongs at a coordinate, against which the world is diffed. */
    public ResonancePart expected(int index) {
        return expected[index];
    }

    /**
     * The order of the checks sets precedence: a port or the controller overrides glass and casing
     * on the same cell.
     */
    private ResonancePart computeExpected(int dx, int dy, int dz) {
        if (!shell(dx, dy, dz)) {
            return ResonancePart.AIR;
        }
        if (inputPort(dx, dy, dz)) {
            return ResonancePart.INPUT_PORT;
        }
        if (outputPort(dx, dy, dz)) {
            return ResonancePart.OUTPUT_PORT;
        }
        if (controllerSlot(dx, dy, dz)) {
            return ResonancePart.CONTROLLER;
        }
        return glass(dx, dy, dz) ? ResonancePart.GLASS : ResonancePart.CASING;
    }

    /**
     * The offset from the controller to the machine's origin cell
     * (dx, dy, dz) = (0, 0, 0).
     */
    public int[] originOffset() {
        // The controller is at (centre, height - 3, 0), so adding this offset to the controller's
        // position reaches (0, 0, 0).
        return new int[] {-centre, -(height - CONTROLLER_FROM_TOP), 0};
    }
}
