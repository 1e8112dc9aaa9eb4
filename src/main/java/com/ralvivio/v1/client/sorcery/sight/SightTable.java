package com.ralvivio.v1.client.sorcery.sight;

/**
 * What the scan hands to the HUD: a flat, allocation-free table of bodies, their boxes and weak
 * points.
 *
 * <p>Fixed-size: when full, a nearer body takes the row of the farthest one. Last scan's boxes are
 * kept so the HUD can interpolate.
 */
public final class SightTable {

    /** A scan that finds more than this keeps the nearest. */
    public static final int MAX = 128;

    private final int[] id = new int[MAX];
    private final double[] distance = new double[MAX];
    /** Current boxes, six doubles a row, laid flat. */
    private final double[] box = new double[MAX * 6];
    private final double[] previous = new double[MAX * 6];
    private final double[] weak = new double[MAX * 6];
    private final boolean[] weakOpen = new boolean[MAX];
    private final boolean[] weakOwned = new boolean[MAX];
    private final boolean[] boss = new boolean[MAX];
    private int count;

    private final int[] oldId = new int[MAX];
    private final double[] oldBox = new double[MAX * 6];
    private int oldCount;

    /** Starts a scan: last scan's boxes are kept so the HUD can interpolate, nothing is freed. */
    public void begin() {
        // Only the rows filled last scan are copied; anything past count is stale and ignored.
        System.arraycopy(id, 0, oldId, 0, count);
        System.arraycopy(box, 0, oldBox, 0, count * 6);
        oldCount = count;
        count = 0;
    }

    public void clear() {
        count = 0;
        // oldCount is reset too, so after the lens comes back up every body starts from its
        // current box rather than a stale one.
        oldCount = 0;
    }

    /**
     * Returns the row the body went to, or {@code -1} when the table was full of nearer things.
     *
     * <p>The previous box is found by searching {@link #oldId} for the same entity, since a body's
     * row can change between scans; a body not seen last scan starts from its current box.
     */
    public int offer(int entityId, double distanceSquared,
                     double minX, double minY, double minZ,
                     double maxX, double maxY, double maxZ, boolean isBoss) {
        int row = count;
        // Once full, each offer scans all MAX rows for the farthest: O(MAX) per body.
        if (row == MAX) {
            // The farthest loses its row.
            row = 0;
            for (int i = 1; i < MAX; i++) {
                if (distance[i] > distance[row]) {
                    row = i;
                }
            }
            // A tie keeps the body already in the row; only a strictly nearer body replaces it.
            if (distance[row] <= distanceSquared) {
                return -1;
            }
        } else {
            count++;
        }
        int b = row * 6;
        id[row] = entityId;
        distance[row] = distanceSquared;
        box[b] = minX;     box[b + 1] = minY; box[b + 2] = minZ;
        box[b + 3] = maxX; box[b + 4] = maxY; box[b + 5] = maxZ;
        boss[row] = isBoss;
        // Both reset: a reused row must not answer for the body that takes it.
        weakOpen[row] = false;
        weakOwned[row] = false;
        int old = -1;
        // Linear search; with the table full this is up to MAX steps per offer.
        for (int i = 0; i < oldCount; i++) {
            if (oldId[i] == entityId) {
                old = i;
                break;
            }
        }
        int from = old >= 0 ? old * 6 : b;
        // With no previous box the current box is copied into it, so the body does not move in its
        // first scan.
        System.arraycopy(old >= 0 ? oldBox : box, from, previous, b, 6);
        return row;
    }

    public void weak(int row, boolean open, boolean owned, double[] points) {
        weakOpen[row] = open;
        weakOwned[row] = owned;
        // A closed weak point keeps its old coordinates, which are only read while weakOpen is
        // true.
        if (open) {
            System.arraycopy(points, 0, weak, row * 6, 6);
        }
    }

    public int count() {
        return count;
    }

    public int id(int row) {
        return id[row];
    }

    public double distanceSquared(int row) {
        return distance[row];
    }

    public boolean boss(int row) {
        return boss[row];
    }

    public boolean weakOpen(int row) {
        return weakOpen[row];
    }

    public boolean weakOwned(int row) {
        return weakOwned[row];
    }

    /** The row a body holds, or {@code -1}. */
    public int rowOf(int entityId) {
        for (int i = 0; i < count; i++) {
            if (id[i] == entityId) {
                return i;
            }
        }
        return -1;
    }

    /** Interpolated box: between where the body was a scan ago and now. */
    public void box(int row, float partial, double[] out) {
        int b = row * 6;
        for (int k = 0; k < 6; k++) {
            double from = previous[b + k];
            // Partial 0 gives last scan's box and 1 this scan's; 0.25 with x from 10 to 14 gives
            // 11.
            out[k] = from + (box[b + k] - from) * partial;
        }
    }

    public void weakCentre(int row, float partial, double[] out) {
        // The weak box is from this scan; it is pulled back by the part of the body's centre
        // movement not yet interpolated.
        int b = row * 6;
        for (int k = 0; k < 3; k++) {
            double bodyMove = (box[b + k] - previous[b + k]
                + box[b + k + 3] - previous[b + k + 3]) * 0.5;
            // At partial 1 this is the raw weak centre; at 0 it shifts back by the whole move of
            // the body's centre, so the ring stays on the body the frame shows.
            out[k] = (weak[b + k] + weak[b + k + 3]) * 0.5 - bodyMove * (1.0f - partial);
        }
    }
}
