/** Stand-in for Minecraft's Vec3i (not the real class): an integer x, y, z triple with arithmetic. */
package net.minecraft.core;

/** Integer coordinates; immutable unless a subclass says otherwise. */
public class Vec3i implements Comparable<Vec3i> {
    /** The origin. */
    public static final Vec3i ZERO = new Vec3i(0, 0, 0);

    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    protected Vec3i setX(int x) {
        this.x = x;
        return this;
    }

    protected Vec3i setY(int y) {
        this.y = y;
        return this;
    }

    protected Vec3i setZ(int z) {
        this.z = z;
        return this;
    }

    /** This offset by the given amounts. */
    public Vec3i offset(int dx, int dy, int dz) {
        // Minecraft's multiply returns this for 1 and ZERO for 0; this stub always makes a new
        // vector.
        return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(getX() + dx, getY() + dy, getZ() + dz);
    }

    /** Each coordinate multiplied. */
    public Vec3i multiply(int factor) {
        return new Vec3i(getX() * factor, getY() * factor, getZ() * factor);
    }

    /** The cross product. */
    public Vec3i cross(Vec3i o) {
        return new Vec3i(getY() * o.getZ() - getZ() * o.getY(), getZ() * o.getX() - getX() * o.getZ(),
                getX() * o.getY() - getY() * o.getX());
    }

    /** Squared distance to another point. */
    public double distSqr(Vec3i o) {
        double dx = getX() - o.getX();
        double dy = getY() - o.getY();
        double dz = getZ() - o.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /** Squared distance from this block's centre to a point. */
    public double distToCenterSqr(double px, double py, double pz) {
        double dx = getX() + 0.5 - px;
        double dy = getY() + 0.5 - py;
        double dz = getZ() + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Squared distance from this block's centre to a point. */
    public double distToCenterSqr(net.minecraft.world.phys.Vec3 point) {
        return distToCenterSqr(point.x, point.y, point.z);
    }

    /** Sum of the absolute coordinate differences. */
    public int distManhattan(Vec3i o) {
        return Math.abs(getX() - o.getX()) + Math.abs(getY() - o.getY()) + Math.abs(getZ() - o.getZ());
    }

    /** Whether the other point is strictly closer than the given distance. */
    public boolean closerThan(Vec3i o, double distance) {
        return distSqr(o) < distance * distance;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Vec3i v && getX() == v.getX() && getY() == v.getY() && getZ() == v.getZ());
    }

    @Override
    public int hashCode() {
        return (getY() + getZ() * 31) * 31 + getX();
    }

    @Override
    public int compareTo(Vec3i o) {
        if (getY() != o.getY()) {
            return Integer.compare(getY(), o.getY());
        }
        return getZ() != o.getZ() ? Integer.compare(getZ(), o.getZ()) : Integer.compare(getX(), o.getX());
    }

    @Override
    public String toString() {
        // This stub writes "[x, y, z]", while Minecraft writes the class name with named x, y and
        // z fields.
        return "[" + getX() + ", " + getY() + ", " + getZ() + "]";
    }
}
