/*
 * Computes shot spread: bloom that grows per shot and decays over time, a cone angle chosen by
 * posture and movement, and shot directions from yaw and pitch or from a given axis. Each pellet
 * direction is drawn inside the cone from a hash of seed and pellet index, so equal inputs always
 * give equal directions without any shared random state.
 */
package com.ralvivio.v1.firearm;

import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.oke.rig.RigMath;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

public final class GunSpread {

    public static final float MOVING_SPEED = 0.03f;

    private GunSpread() {}

    /**
     * Bloom recovers linearly per second of elapsed ticks: a recovery of 2 per second over 10
     * ticks removes 1, never going below 0; if no time has passed it is unchanged.
     */
    public static float bloomAt(GunDefinition def, float bloom, long lastShotTick, long now) {
        if (now <= lastShotTick) return bloom;
        float recovered = def.spread().bloomRecovery() * ((now - lastShotTick) / 20f);
        return Math.max(0f, bloom - recovered);
    }

    /**
     * Decays first, then adds one shot's bloom, capped at bloomMax.
     */
    public static float bloomAfterShot(GunDefinition def, float bloom, long lastShotTick, long now) {
        return Math.min(def.spread().bloomMax(),
                bloomAt(def, bloom, lastShotTick, now) + def.spread().bloomPerShot());
    }

    public static float coneDegrees(GunDefinition def, boolean aiming, boolean moving, float bloom) {
        return coneDegrees(def, aiming, moving, bloom, false, false);
    }

    /**
     * Aiming wins over posture, then lying, then sneaking; a lie or sneak value of 0 falls back to
     * the hip spread. Movement and bloom are added on top.
     */
    public static float coneDegrees(GunDefinition def, boolean aiming, boolean moving, float bloom,
            boolean lying, boolean sneaking) {
        var spread = def.spread();
        float base;
        if (aiming) {
            base = spread.ads();
        } else if (lying && spread.lie() > 0f) {
            base = spread.lie();
        } else if (sneaking && spread.sneak() > 0f) {
            base = spread.sneak();
        } else {
            base = spread.hip();
        }
        return base + (moving ? spread.moving() : 0f) + bloom;
    }

    /**
     * A swimming pose out of water counts as lying down.
     */
    public static boolean lying(LivingEntity entity) {
        return entity.getPose() == Pose.SWIMMING && !entity.isInWater();
    }

    public static boolean sneaking(LivingEntity entity) {
        return entity.getPose() == Pose.CROUCHING;
    }

    /**
     * Yaw 0 points along +Z and positive pitch looks down, so yaw 0 with pitch 0 gives (0, 0, 1)
     * and yaw 90 gives (-1, 0, 0).
     */
    public static void look(float yawDegrees, float pitchDegrees, double[] out3) {
        double sy = RigMath.sinDeg(yawDegrees);
        double cy = RigMath.cosDeg(yawDegrees);
        double sp = RigMath.sinDeg(pitchDegrees);
        double cp = RigMath.cosDeg(pitchDegrees);
        out3[0] = -sy * cp;
        out3[1] = -sp;
        out3[2] = cy * cp;
    }

    public static void direction(float yawDegrees, float pitchDegrees, float coneDegrees,
            int seed, int pellet, double[] out3) {
        double sy = RigMath.sinDeg(yawDegrees);
        double cy = RigMath.cosDeg(yawDegrees);
        double sp = RigMath.sinDeg(pitchDegrees);
        double cp = RigMath.cosDeg(pitchDegrees);

        double fx = -sy * cp;
        double fy = -sp;
        double fz = cy * cp;

        // The negated test also sends a NaN cone to the unspread forward vector.
        if (!(coneDegrees > 0f)) {
            out3[0] = fx;
            out3[1] = fy;
            out3[2] = fz;
            return;
        }

        // u and v are uniform in [0, 1), taken from the top 53 bits of two mixes of seed and
        // pellet.
        long h = mix((((long) seed) << 32) ^ (pellet & 0xFFFFFFFFL) ^ 0x5851F42D4C957F2DL);
        double u = (h >>> 11) * 0x1.0p-53;
        double v = (mix(h + 0x9E3779B97F4A7C15L) >>> 11) * 0x1.0p-53;

        // Taking the square root of u spreads hits evenly over the cone's area instead of bunching
        // them at the centre.
        double theta = coneDegrees * Math.sqrt(u);
        double phi = 360.0 * v;
        double st = RigMath.sinDeg(theta);
        double ct = RigMath.cosDeg(theta);
        double sf = RigMath.sinDeg(phi);
        double cf = RigMath.cosDeg(phi);

        // Right and up form an orthonormal basis with forward, so the result stays a unit vector.
        double rx = cy;
        double rz = sy;
        double ux = -sy * sp;
        double uy = cp;
        double uz = cy * sp;

        out3[0] = fx * ct + (rx * cf + ux * sf) * st;
        out3[1] = fy * ct + uy * sf * st;
        out3[2] = fz * ct + (rz * cf + uz * sf) * st;
    }

    public static void directionAround(double ax, double ay, double az, float coneDegrees,
            int seed, int pellet, double[] out3) {
        if (!(coneDegrees > 0f)) {
            out3[0] = ax;
            out3[1] = ay;
            out3[2] = az;
            return;
        }

        long h = mix((((long) seed) << 32) ^ (pellet & 0xFFFFFFFFL) ^ 0x5851F42D4C957F2DL);
        double u = (h >>> 11) * 0x1.0p-53;
        double v = (mix(h + 0x9E3779B97F4A7C15L) >>> 11) * 0x1.0p-53;
        double theta = coneDegrees * Math.sqrt(u);
        double phi = 360.0 * v;
        double st = RigMath.sinDeg(theta);
        double ct = RigMath.cosDeg(theta);
        double sf = RigMath.sinDeg(phi);
        double cf = RigMath.cosDeg(phi);

        double t1x, t1y, t1z;
        // The axis is taken to be unit length. The first tangent is horizontal unless the axis is
        // near vertical, where the horizontal length would be close to zero, so the YZ plane is
        // used instead; the second tangent is the cross product of axis and first tangent.
        if (Math.abs(ay) < 0.9) {
            double norm = Math.sqrt(ax * ax + az * az);
            t1x = -az / norm;
            t1y = 0.0;
            t1z = ax / norm;
        } else {
            double norm = Math.sqrt(ay * ay + az * az);
            t1x = 0.0;
            t1y = az / norm;
            t1z = -ay / norm;
        }

        double t2x = ay * t1z - az * t1y;
        double t2y = az * t1x - ax * t1z;
        double t2z = ax * t1y - ay * t1x;

        out3[0] = ax * ct + (t1x * cf + t2x * sf) * st;
        out3[1] = ay * ct + (t1y * cf + t2y * sf) * st;
        out3[2] = az * ct + (t1z * cf + t2z * sf) * st;
    }

    // SplitMix64 finalizer.
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
