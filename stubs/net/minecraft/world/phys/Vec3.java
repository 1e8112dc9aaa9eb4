/** Stand-in for Minecraft's Vec3 (not the real class): an immutable 3D vector with real arithmetic. */
package net.minecraft.world.phys;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.codec.StreamCodec;
import org.joml.Vector3f;

/**
 * Immutable double vector.
 */
public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);
    /** Three doubles, x then y then z. */
    public static final StreamCodec<ByteBuf, Vec3> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> {
                buf.writeDouble(v.x);
                buf.writeDouble(v.y);
                buf.writeDouble(v.z);
            },
            buf -> new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(Vector3f v) {
        this(v.x(), v.y(), v.z());
    }

    public static Vec3 atLowerCornerOf(Vec3i pos) {
        return new Vec3(pos.getX(), pos.getY(), pos.getZ());
    }

    public static Vec3 atCenterOf(Vec3i pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public static Vec3 atBottomCenterOf(Vec3i pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    public static Vec3 upFromBottomCenterOf(Vec3i pos, double up) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + up, pos.getZ() + 0.5);
    }

    public static Vec3 atLowerCornerWithOffset(Vec3i pos, double dx, double dy, double dz) {
        return new Vec3(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
    }

    /** Unit vector looking along the given pitch (x rotation) and yaw (y rotation), in degrees. */
    public static Vec3 directionFromRotation(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cy = Math.cos(yaw);
        double sy = Math.sin(yaw);
        double cp = Math.cos(pitch);
        double sp = Math.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public static Vec3 directionFromRotation(Vec2 rot) {
        return directionFromRotation(rot.x, rot.y);
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }

    public Vec3 add(Vec3 o) {
        return new Vec3(x + o.x, y + o.y, z + o.z);
    }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    public Vec3 subtract(Vec3 o) {
        return new Vec3(x - o.x, y - o.y, z - o.z);
    }

    public Vec3 subtract(double dx, double dy, double dz) {
        return new Vec3(x - dx, y - dy, z - dz);
    }

    public Vec3 vectorTo(Vec3 o) {
        return o.subtract(this);
    }

    public Vec3 scale(double f) {
        return new Vec3(x * f, y * f, z * f);
    }

    public Vec3 multiply(Vec3 o) {
        return new Vec3(x * o.x, y * o.y, z * o.z);
    }

    public Vec3 multiply(double fx, double fy, double fz) {
        return new Vec3(x * fx, y * fy, z * fz);
    }

    public Vec3 reverse() {
        return scale(-1.0);
    }

    public double dot(Vec3 o) {
        return x * o.x + y * o.y + z * o.z;
    }

    public Vec3 cross(Vec3 o) {
        return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
    }

    public double lengthSqr() {
        return x * x + y * y + z * z;
    }

    public double length() {
        return Math.sqrt(lengthSqr());
    }

    public double horizontalDistanceSqr() {
        return x * x + z * z;
    }

    public double horizontalDistance() {
        return Math.sqrt(horizontalDistanceSqr());
    }

    public Vec3 normalize() {
        double len = length();
        return len < 1.0E-5 ? ZERO : new Vec3(x / len, y / len, z / len);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = ox - x;
        double dy = oy - y;
        double dz = oz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 o) {
        return distanceToSqr(o.x, o.y, o.z);
    }

    public double distanceTo(Vec3 o) {
        return Math.sqrt(distanceToSqr(o));
    }

    public boolean closerThan(Vec3 o, double dist) {
        return distanceToSqr(o) < dist * dist;
    }

    public Vec3 lerp(Vec3 to, double t) {
        return new Vec3(x + (to.x - x) * t, y + (to.y - y) * t, z + (to.z - z) * t);
    }

    /** Rotates around the X axis by the given angle in radians. */
    public Vec3 xRot(float angle) {
        // The game computes these rotations in float, taking cos and sin from its lookup-table
        // helper, so its results can differ slightly in the low digits from these exact Math.cos
        // and Math.sin values.
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        return new Vec3(x, y * c + z * s, z * c - y * s);
    }

    /** Rotates around the Y axis by the given angle in radians. */
    public Vec3 yRot(float angle) {
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        return new Vec3(x * c + z * s, y, z * c - x * s);
    }

    /** Rotates around the Z axis by the given angle in radians. */
    public Vec3 zRot(float angle) {
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        return new Vec3(x * c + y * s, y * c - x * s, z);
    }

    public double get(Direction.Axis axis) {
        return axis == Direction.Axis.X ? x : axis == Direction.Axis.Y ? y : z;
    }

    public Vec3 with(Direction.Axis axis, double v) {
        return axis == Direction.Axis.X ? new Vec3(v, y, z) : axis == Direction.Axis.Y ? new Vec3(x, v, z)
                : new Vec3(x, y, v);
    }

    public Vec3 relative(Direction dir, double dist) {
        return add(dir.getStepX() * dist, dir.getStepY() * dist, dir.getStepZ() * dist);
    }

    public Vec3 horizontal() {
        return new Vec3(x, 0.0, z);
    }

    public Vec3 offsetRandom(net.minecraft.util.RandomSource random, float spread) {
        return add((random.nextFloat() - 0.5F) * spread, (random.nextFloat() - 0.5F) * spread,
                (random.nextFloat() - 0.5F) * spread);
    }

    public Vector3f toVector3f() {
        return new Vector3f((float) x, (float) y, (float) z);
    }

    public boolean isFinite() {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0
                && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        // The game's Vec3 hashes the same three Double hash values starting from the x hash, while
        // Objects.hash starts from 1, so every hash here is the game's value plus 29791, wrapping
        // in int.
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
