package com.ralvivio.v1.client.ui.orrery;

/**
 * Pure layout maths for drag-to-reorder rows. The row is a run of identical
 * slots; these answer the two questions a drag needs — which slot a cursor is
 * over, and what the row's order becomes when a bead is dropped.
 * Allocation-free.
 */
public final class BeadMath {

    private BeadMath() {}

    /**
     * The slot under pixel {@code x}, clamped to the row. Returns {@code 0} for
     * an empty row or a non-positive slot width.
     */
    public static int slotAt(final double x, final double x0, final double slot, final int count) {
        if (count <= 0 || slot <= 0.0) return 0;
        // Flooring before the clamp sends positions left of x0 to slot 0 and positions past the
        // row to the last slot.
        return Math.clamp((int) Math.floor((x - x0) / slot), 0, count - 1);
    }

    /** Pick the bead at {@code from} up and set it down at {@code to}, shifting between. */
    public static void move(final int[] order, final int from, final int to) {
        final int n = order.length;
        // An out-of-range or no-op move leaves the order untouched.
        if (from < 0 || from >= n || to < 0 || to >= n || from == to) return;
        final int item = order[from];
        // Moving right shifts the beads between one place left. Moving left shifts them one place
        // right. arraycopy handles the overlapping range.
        if (from < to) System.arraycopy(order, from + 1, order, from, to - from);
        else System.arraycopy(order, to, order, to + 1, from - to);
        order[to] = item;
    }
}
