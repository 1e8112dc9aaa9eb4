package com.ralvivio.v1.common.projectile;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * The trajectory maths of the Ouka circle weapon, as pure functions of {@link Vec3}: a projectile is
 * a position, a direction, the time since launch, and a mode enum.
 *
 * The spiral uses a unit heading, two perpendicular axes built from it, and an offset wound around
 * them by the spin speed.
 */
public final class Trajectories {

    /** Up-ish reference used to build a frame; swapped out when the heading is itself vertical. */
    private static final Vec3 UP = new Vec3(0, 1, 0);
    private static final Vec3 NORTH = new Vec3(0, 0, -1); // Minecraft -Z

    private Trajectories() {}

    /**
     * An orthonormal frame around a heading: {@code right} and {@code up}, both perpendicular to
     * {@code forward} and to one another. Index 0 is {@code right}, index 1 is {@code up}.
     */
    public static Vec3[] basis(Vec3 forward) {
        Vec3 f = forward.lengthSqr() < 1.0e-12 ? NORTH : forward.normalize();
        // If we already point (anti)parallel to the reference, the cross product degenerates to zero.
        // Swap in the other reference instead.
        Vec3 reference = Math.abs(f.dot(UP)) > 0.999 ? NORTH : UP;
        Vec3 right = f.cross(reference).normalize();
        // right and f are unit and perpendicular, so their cross is already unit; normalising only
        // removes rounding error.
        Vec3 up = right.cross(f).normalize();
        return new Vec3[] { right, up };
    }

    /**
     * The spiral: a point at {@code radius} out from the forward axis, rotated about it by
     * {@code angle} (radians).
     */
    public static Vec3 spiralOffset(Vec3 forward, double radius, double angle) {
        Vec3[] basis = basis(forward);
        return basis[0].scale(Math.cos(angle) * radius).add(basis[1].scale(Math.sin(angle) * radius));
    }

    /**
     * One step of homing: turn the current direction of travel toward the direction of the target by
     * at most {@code maxTurn} radians, keeping the speed. Never jumps; never overshoots.
     */
    public static Vec3 steer(Vec3 velocity, Vec3 toTarget, double maxTurn) {
        double speed = velocity.length();
        // With no speed or no direction to the target, the velocity is returned unchanged.
        if (speed < 1.0e-9 || toTarget.lengthSqr() < 1.0e-12) return velocity;

        Vec3 from = velocity.scale(1 / speed);
        Vec3 to = toTarget.normalize();
        // Rounding can push the dot product just past ±1, where acos would give NaN.
        double cos = Math.clamp(from.dot(to), -1, 1);
        double angle = Math.acos(cos);
        // Within the turn limit the heading snaps straight onto the target, so it never
        // overshoots.
        if (angle <= maxTurn) return to.scale(speed);

        // A target straight behind gives no unique turning plane; fall back to the basis' right axis.
        Vec3 side = to.subtract(from.scale(cos));
        if (side.lengthSqr() < 1.0e-12) side = basis(from)[0];
        side = side.normalize();
        // With a 12 degree limit a target at 90 degrees gets a new heading of cos 12° ≈ 0.978
        // forward plus sin 12° ≈ 0.208 sideways.
        return from.scale(Math.cos(maxTurn)).add(side.scale(Math.sin(maxTurn))).scale(speed);
    }

    /**
     * Ricochet: reflect the velocity about an axis-aligned wall face. A wall's normal is always one of
     * ±X/±Y/±Z, so this is a component flip, not a general reflection matrix.
     */
    public static Vec3 reflect(Vec3 velocity, Direction face) {
        return switch (face.getAxis()) {
            case X -> new Vec3(-velocity.x, velocity.y, velocity.z);
            case Y -> new Vec3(velocity.x, -velocity.y, velocity.z);
            case Z -> new Vec3(velocity.x, velocity.y, -velocity.z);
        };
    }

    /**
     * Orbital guard: a point on a ring around a centre, at {@code angle} radians, raised by
     * {@code height}.
     */
    public static Vec3 orbit(Vec3 centre, double radius, double angle, double height) {
        return new Vec3(centre.x + Math.cos(angle) * radius, centre.y + height, centre.z + Math.sin(angle) * radius);
    }

    /**
     * A starting point spread evenly on a ring of {@code radius} around the eye, perpendicular to the
     * way they're looking.
     */
    public static Vec3 convergeStart(Vec3 eye, Vec3 look, int index, int count, double radius) {
        // For four rounds the angles are 0, π/2, π and 3π/2; count must not be zero.
        double angle = 2 * Math.PI * index / count;
        return eye.add(spiralOffset(look, radius, angle));
    }

    /** Rotate a velocity about the world Y axis — used to split a round into two children. */
    public static Vec3 yaw(Vec3 velocity, double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        // An angle of π/2 turns a north velocity (0, 0, -1) into (-1, 0, 0), west; vertical speed
        // stays the same.
        return new Vec3(velocity.x * cos + velocity.z * sin, velocity.y, -velocity.x * sin + velocity.z * cos);
    }
}
