/*
 * Holds a list of solid boxes, six doubles each as min x, y, z then max x, y, z, plus a separate
 * stay box and a bounding box covering all solids. The constructor keeps the arrays it is given
 * and computes the bounds once; the query methods only read them.
 */
package com.ralvivio.v1.maglev.cabin;

public final class CabinShape {

    private final double[] boxes;
    private final int count;
    private final double[] stay;
    private final double[] bounds;

    public CabinShape(double[] boxes, int count, double[] stay) {
        this.boxes = boxes;
        this.count = count;
        this.stay = stay;
        // With count 0 the bounds stay at +∞ minimum and -∞ maximum, so nearBounds is always
        // false.
        this.bounds = new double[6];
        for (int k = 0; k < 3; k++) {
            bounds[k] = Double.POSITIVE_INFINITY;
            bounds[k + 3] = Double.NEGATIVE_INFINITY;
        }
        for (int i = 0; i < count; i++) {
            for (int k = 0; k < 3; k++) {
                bounds[k] = Math.min(bounds[k], boxes[i * 6 + k]);
                bounds[k + 3] = Math.max(bounds[k + 3], boxes[i * 6 + k + 3]);
            }
        }
    }

    public int count() {
        return count;
    }

    public double[] boxes() {
        return boxes;
    }

    public boolean intersects(double x0, double y0, double z0, double x1, double y1, double z1) {
        for (int i = 0; i < count; i++) {
            int o = i * 6;
            // Strict comparisons mean boxes that only share a face do not intersect.
            if (x0 < boxes[o + 3] && x1 > boxes[o]
                    && y0 < boxes[o + 4] && y1 > boxes[o + 1]
                    && z0 < boxes[o + 5] && z1 > boxes[o + 2]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cheap test against the combined bounds, useful before scanning every box with intersects.
     */
    public boolean nearBounds(double x0, double y0, double z0, double x1, double y1, double z1) {
        return x0 < bounds[3] && x1 > bounds[0]
            && y0 < bounds[4] && y1 > bounds[1]
            && z0 < bounds[5] && z1 > bounds[2];
    }

    /**
     * Unlike intersects, this is an inclusive point test, so points on the stay box's faces count
     * as inside.
     */
    public boolean inStay(double x, double y, double z) {
        return x >= stay[0] && x <= stay[3]
            && y >= stay[1] && y <= stay[4]
            && z >= stay[2] && z <= stay[5];
    }
}
