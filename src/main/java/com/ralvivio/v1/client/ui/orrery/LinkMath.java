package com.ralvivio.v1.client.ui.orrery;

/**
 * The pure geometry and scaling behind the linkage view: projection onto a link, distance and range checks, the
 * log rate ruler, and the mapping from world metres to screen pixels.
 */
public final class LinkMath
{
    /** The log rate ruler, 1 to 256. */
    public static final ValueMap RATE = ValueMap.log(1, 256);

    private LinkMath()
    {
    }

    /**
     * The parameter at which the point {@code (px, py)} meets the segment {@code a-b}, clamped to the segment. Zero
     * when the segment is degenerate.
     */
    public static double projectOnLink(double ax, double ay, double bx, double by, double px, double py)
    {
        double dx = bx - ax;
        double dy = by - ay;
        double length = dx * dx + dy * dy;

        // A zero-length segment would divide by zero, so every point projects to its start.
        if (length <= 0)
        {
            return 0;
        }

        // The dot product over the squared length gives t along a to b. Clamping it to [0, 1]
        // keeps the foot on the segment instead of the infinite line.
        double t = ((px - ax) * dx + (py - ay) * dy) / length;
        return Math.clamp(t, 0, 1);
    }

    /** The Euclidean distance between two points on the plane. */
    public static double distance(double ax, double ay, double bx, double by)
    {
        return Math.hypot(bx - ax, by - ay);
    }

    /** Whether a distance lies within the given range. */
    public static boolean inRange(double gapMetres, double rangeMetres)
    {
        // The bound is inclusive: a gap exactly equal to the range is in range.
        return gapMetres <= rangeMetres;
    }

    /** The rate at a ruler position, and the ruler position of a rate. */
    public static double rateAt(double y)
    {
        return RATE.valueAt(y);
    }

    public static double positionOfRate(double blocksPerSecond)
    {
        return RATE.positionOf(blocksPerSecond);
    }

    /**
     * A world coordinate on the ruler the linkage draws with: X rightward, Y up, at the canvas centre with {@code
     * ppm} pixels per metre. Screen Y points down, so the world's up is subtracted.
     */
    public static double toScreenX(double worldX, double cx, double ppm)
    {
        return cx + worldX * ppm;
    }

    public static double toScreenY(double worldY, double cy, double ppm)
    {
        // The world's up is subtracted because screen Y grows downward.
        return cy - worldY * ppm;
    }
}
